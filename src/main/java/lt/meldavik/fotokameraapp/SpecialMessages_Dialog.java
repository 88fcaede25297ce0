/*
 * Dialog-styled screen for the messages attached to one object, identified by objekto_tipas and
 * objekto_id from the intent. It lists those messages in a MessageIncludeBlock and has a button
 * that opens CameraActivity for the same object. It closes when a message is sent or on a touch
 * outside its window.
 */
package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import java.util.List;

import lt.meldavik.fotokameraapp.ShowMessagesInterface.MessageIncludeBlock;
import lt.meldavik.fotokameraapp.db.messages;

public class SpecialMessages_Dialog extends Activity {

    int objekto_tipas = 0;
    int objekto_id = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the dialog window closes the screen.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_special_messages);

        Intent intent = getIntent();

        objekto_tipas = intent.getIntExtra("objekto_tipas", 0);
        objekto_id = intent.getIntExtra("objekto_id", 0);

        // A missing extra reads as 0, so a launch without both ids calls finish.
        if(objekto_tipas==0 || objekto_id==0){
            finish();
        }

        messages message = new messages();
        final List<messages> list = message.getMessages(objekto_tipas, objekto_id);


        findViewById(R.id.foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // atidarom kamera
                Intent intent = new Intent(SpecialMessages_Dialog.this, CameraActivity.class);
                // CameraActivity receives the same pair of ids under the same keys.
                intent.putExtra("objekto_tipas", objekto_tipas);
                intent.putExtra("objekto_id", objekto_id);
                startActivity(intent);

            }
        });

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.activity_special_messages);
        MessageIncludeBlock block = new MessageIncludeBlock(this, mainLayout);
        // messageSended closes this screen after a message is sent from the block.
        block.block(list, objekto_tipas, objekto_id).addEvent(new MessageIncludeBlock.Events() {
            public void messageSended() {
                finish();
            }
        });
    }
}
