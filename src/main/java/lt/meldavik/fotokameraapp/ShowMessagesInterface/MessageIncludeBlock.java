/*
 * Fills a message list inside a host layout and wires its send button. The host is the
 * RelativeLayout given to the constructor; when that is null, every lookup goes to the
 * linearLayout field instead. block clears the R.id.zinutes container, inflates one row per
 * message with a layout chosen by sender and importance, schedules a delayed scroll, and binds the
 * siusti button to the message EditText. After a non-empty text is sent, the listener registered
 * through addEvent, if there is one, gets messageSended.
 */
package lt.meldavik.fotokameraapp.ShowMessagesInterface;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.smallClass.alert;
import lt.meldavik.fotokameraapp.smallClass.dataFixer;

public class MessageIncludeBlock {

    /**
     * Only one listener is held; a later addEvent call replaces the earlier one.
     */
    public interface Events{
        void messageSended();
    }

    Events events;

    Context context;
    LinearLayout linearLayout;
    RelativeLayout relativeLayout;
    /**
     * Assigned by block and read by the click listener only when the button is pressed.
     */
    EditText message = null;
    public MessageIncludeBlock(Context context,RelativeLayout relativeLayout){
        this.context = context;
        this.relativeLayout = relativeLayout;
    }
    public void addEvent(Events events){
        this.events = events;
    }

    /**
     * Returns this so the call can be chained after the constructor. Each call removes all rows
     * first, so calling it again redraws the list rather than appending, and it replaces the
     * button's click listener. objekto_tipas and objekto_id go unchanged into every send made from
     * this block.
     */
    public MessageIncludeBlock block(List<messages> msg,int objekto_tipas, int objekto_id){
        LinearLayout msgLayout;

        if(relativeLayout!=null){
            msgLayout = relativeLayout.findViewById(R.id.zinutes);
        }else{
            msgLayout = linearLayout.findViewById(R.id.zinutes);
        }
        msgLayout.removeAllViews();
        // A null list leaves the container empty, but the button is still wired below.
        if(msg != null)
            for (int i = 0, b = msg.size(); i < b; i++) {
                messages new_message = msg.get(i);
                LinearLayout li;

                // fromID above zero gives an incoming row, plain or important; zero or below gives
                // the own-message layout with its sent indicator hidden.
                if(new_message.fromID>0){
                    if(new_message.important>0){
                        li = (LinearLayout) LayoutInflater.from(context).inflate(R.layout._msg_important_lt,null);
                    }else li = (LinearLayout) LayoutInflater.from(context).inflate(R.layout._msg_lt,null);
                }else {
                    li = (LinearLayout) LayoutInflater.from(context).inflate(R.layout._msg_me_lt,null);
                    li.findViewById(R.id.sended).setVisibility(View.GONE);

                    // Own rows of type 3 show the camera block but hide its caption text.
                    if(new_message.type == 3){
                        LinearLayout helper = li.findViewById(R.id.showCameraLayout);
                        helper.setVisibility(View.VISIBLE);
                        helper.findViewById(R.id.camera_l_txt).setVisibility(View.GONE);
                    }
                }
                msgLayout.addView(li);

                TextView user_name = (TextView) li.findViewById(R.id.user_name);
                // Names that are null or shorter than 2 characters are replaced by the imone
                // string, and the replacement is written back into the caller's message object.
                if(new_message.managerName==null || new_message.managerName.length()<2) new_message.managerName = context.getString(R.string.imone);

                if(user_name!=null)
                    user_name.setText(new_message.managerName);

                TextView sended_time = (TextView) li.findViewById(R.id.currTime);
                sended_time.setText(""+new dataFixer().unixToTime(new_message.sended_received_date));

                //Lokacijos ikelimo pakrovimo nuskaitymas is zinuciu
                if (new_message.message != null && new_message.message.length() > 0) {
                    // A null result from chHaveTp means no coordinates were found. Otherwise the
                    // text is rewritten with chHaveTpReplace and stored back into the object. Null
                    // or empty messages leave msg_text as inflated.
                    String chcoords= dataFixer.chHaveTp(new_message.message);
                    if(chcoords!=null){
                        new_message.message = dataFixer.chHaveTpReplace(new_message.message, chcoords);
                    }
                    ((TextView) li.findViewById(R.id.msg_text)).setText(new_message.message);

                }
            }

        msgLayout.requestLayout();
        // The scroll is posted, so it runs 400 ms after this method returns, once the new rows
        // have been added.
        scrollDown(400);

        Button button;
        if(relativeLayout!=null){
            button = relativeLayout.findViewById(R.id.siusti);
            message = relativeLayout.findViewById(R.id.message);
        }else{
            button = linearLayout.findViewById(R.id.siusti);
            message = linearLayout.findViewById(R.id.message);
        }

        // The text is read at click time. If valiStr rejects it, nothing happens and no toast
        // appears. The field is not cleared after sending.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = message.getText().toString();
                if(  dataFixer.valiStr(msg) ){
                    send.message(msg,0,objekto_tipas,objekto_id,false);
                    alert.toast(context,context.getString(R.string.sekmingai_issiusta));

                    if(events!=null)
                        events.messageSended();
                }
            }
        });
        return this;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the UI thread. The 99999999 offset is far beyond any normal content
     * height.
     */
    public void scrollDown(int delay){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(relativeLayout!=null){
                    relativeLayout.findViewById(R.id.scroll_down).scrollTo(0,99999999);
                }else{
                    linearLayout.findViewById(R.id.scroll_down).scrollTo(0,99999999);
                }
            } }, delay );
    }
}
