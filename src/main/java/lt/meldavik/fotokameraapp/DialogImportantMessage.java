package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Full-screen message that can only be left through the approve button.
 */
public class DialogImportantMessage extends Activity {

        Button approve;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Do not show the title bar!
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Make sure the dialog is NOT canceled!
            this.setFinishOnTouchOutside(false);
            // requestWindowFeature above must run before this call, or the title bar setting is
            // rejected.
            setContentView(R.layout.activity_dialog_important_message);


        approve = (Button) findViewById(R.id.approveThisMessage);
        // Starts the message screen and closes this one. Back presses and touches outside are
        // ignored, so only this button leaves.
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DialogImportantMessage.this, ShowMessage.class));
                finish();
            }
        });

    }

        /**
         * Do not cancel the dialog with BACK button!
         */
        @Override
        public void onBackPressed() {
        }

}
