/*
 * Renders the coordinates attached to a message inside that message's view. When the string is
 * valid JSON, each entry of its "k" array becomes an inflated point tile that marker fills with a
 * loading, unloading or other label and "lat, lon". Otherwise the raw text is reformatted into the
 * coordinates field of the map layout. Every tile and field calls messagesInterface.openMapWith
 * with the message's server_id when tapped, passing either that single point or the full original
 * string.
 */
package lt.meldavik.fotokameraapp.ShowMessagesInterface;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.smallClass.JsonParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pasikrovimas_isikrovimas_icon {
    /**
     * Sugeneruoja spalvotas UI galuteles, kuriose parodomi pradiniai, galutiniai ir papildomi taskai ir taskai kur reikia isikrauti
     */
    void show_coordinates_in_message(final String coordinates, final messages msg, LinearLayout messangesTextSelectable, final Context ctx) {
        // Chooses between the structured point list and the plain-text display; any string that is
        // not valid JSON takes the text branch.
        if(JsonParse.isJSONValid(coordinates)) {
            LinearLayout pasikrovimas_isikrovimasDiv = (LinearLayout) messangesTextSelectable.findViewById(R.id.pasikrovimasIssikrovimaiDiv);
            pasikrovimas_isikrovimasDiv.setVisibility(View.VISIBLE);

            try {
                JSONObject jObj = new JSONObject(coordinates);

                JSONArray arr = jObj.getJSONArray("k");
                // On tablets, one or two points sit side by side; three or more keep the
                // container's existing orientation.
                if(ctx.getResources().getBoolean(R.bool.isTablet) && arr.length()<3)
                    pasikrovimas_isikrovimasDiv.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < arr.length(); i++) {
                    //Pridedame nauja taska
                    LinearLayout ll = (LinearLayout)LayoutInflater.from(ctx).inflate(R.layout.msg_pasikrovimas_isikrovimas_kita_div, null);
                    pasikrovimas_isikrovimasDiv.addView(ll);

                    // Each inner array must be [type, lat, lon]. A JSONException here ends the
                    // loop, so tiles already added stay, and the failing entry's tile is left
                    // added but only partly filled.
                    marker(arr.getJSONArray(i), ll, ctx, msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            String coord = coordinates;
            // Example: "54.1,25.2;54.3,25.4" becomes "54.1, 25.2\n54.3, 25.4", one point per line.
            // The next steps also collapse a doubled line break, such as one made from ";;".
            coord = coord.replaceAll(";","\n");
            coord = coord.replaceAll(",", ", ");
            coord = coord.replace("\n\n","\n");

            final LinearLayout layout = (LinearLayout)messangesTextSelectable.findViewById(R.id.showMapLayout);
            layout.setVisibility(View.VISIBLE);

            // The navigation buttons are hidden in text mode, so tapping the layout or the field
            // is the only way to open the map.
            layout.findViewById(R.id.igoButtonClick).setVisibility(View.GONE);
            layout.findViewById(R.id.sygicButton).setVisibility(View.GONE);

            ((EditText)messangesTextSelectable.findViewById(R.id.coordinates_txt)).setText(coord);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the original unformatted string, not the reformatted display text.
                    messagesInterface.openMapWith(coordinates, msg.server_id, ctx);
                }
            });
            ((EditText)messangesTextSelectable.findViewById(R.id.coordinates_txt)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messagesInterface.openMapWith(coordinates, msg.server_id, ctx);
                }
            });
        }

    }

    /**
     * Fills one inflated point tile from an entry [type, lat, lon] and makes it open the map at
     * that point. It throws JSONException for a short or non-numeric entry, and
     * show_coordinates_in_message catches it.
     */
    void marker(JSONArray arr, LinearLayout pasikrovimas_isikrovimasDiv, Context ctx, messages msg) throws JSONException {
        LinearLayout tik = (LinearLayout) pasikrovimas_isikrovimasDiv.findViewById(R.id.showMapTikPasikrovimas);
        tik.setVisibility(View.VISIBLE);

        // Important messages get a highlighted background. Because the inner checks require
        // LOLLIPOP or newer, the drawable is only applied on those API levels, through
        // setBackground.
        if(msg.important > 0) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  tik.setBackgroundDrawable(ctx.getDrawable(R.drawable.beauty_small_other_important_map_camera));
            } else {
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  tik.setBackground(ctx.getDrawable(R.drawable.beauty_small_other_important_map_camera));
            }
        }

        final TextView view = ((TextView) tik.findViewById(R.id.coordinates_pasikrovimas_isikrovimas));
        view.setText(arr.getDouble(1) + ", " + arr.getDouble(2));

        //0 - pasikrovimo taskas, 1 - issikrovimo taskas, kita - kitas taskas
        if(arr.getInt(0) == 0)
            ((TextView) tik.findViewById(R.id.pasikrovimasArIsikrovimas)).setText(ctx.getString(R.string.pasikrovimas));
        else if(arr.getInt(0) == 1)
            ((TextView) tik.findViewById(R.id.pasikrovimasArIsikrovimas)).setText(ctx.getString(R.string.issikrovimas));
        else
            ((TextView) tik.findViewById(R.id.pasikrovimasArIsikrovimas)).setText(ctx.getString(R.string.taskas));

        // Built the same way as the displayed text: for example, 54.1 and 25.2 give "54.1, 25.2",
        // which openMapWith receives as a single point.
        final String pt = arr.getDouble(1)+", "+arr.getDouble(2);

        tik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesInterface.openMapWith(pt, msg.server_id, ctx);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            messagesInterface.openMapWith(pt, msg.server_id, ctx);
            }
        });
    }
}
