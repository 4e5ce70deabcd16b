/*
 * Shows the static help layout. The back view finishes the activity and returns to the screen
 * beneath it, such as MainActivity after its help menu item. No other behavior is wired here.
 */
package com.telmetix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Help_Activity extends AppCompatActivity {
    TextView text_uninstall;
    LinearLayout backarraow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        text_uninstall=findViewById(R.id.text_uninstall);
        backarraow=findViewById(R.id.backarraow);
backarraow.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        finish();
    }
});


    }
}
