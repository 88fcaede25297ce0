package lt.meldavik.fotokameraapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

import lt.meldavik.fotokameraapp.db.mapData;
import lt.meldavik.fotokameraapp.db.messages;
import lt.meldavik.fotokameraapp.db.photos;
import lt.meldavik.fotokameraapp.network.SocketService;

/**
 * Diagnostics opened by the account screen's debug button: the counts of stored messages and
 * routes, the unsent photos and whether the socket is connected, as plain text.
 */
public class DebugActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setTextIsSelectable(true);
        text.setText("Žinučių: " + messages.visoZinuciu()
                + "\nMatomų žinučių: " + messages.visoMatomuZinuciu()
                + "\nMaršrutų: " + mapData.visoMarsrutu()
                + "\nNeišsiųstos nuotraukos: " + photos.getListNotSendedStr()
                + "\nSocket prisijungęs: " + SocketService.socket_connected);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
