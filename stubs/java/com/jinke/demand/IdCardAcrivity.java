// Stand-in for the Jinke publisher SDK's ID-card (real-name) screen, opened by name from
// PayStatistics: the user types the ID card number and confirms; it is stored where
// PayStatistics reads it (preferences "CardNumber", key "CardNumber").
package com.jinke.demand;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class IdCardAcrivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText cardNumber = new EditText(this);
        cardNumber.setHint("ID card number");
        Button confirm = new Button(this);
        confirm.setText("OK");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = cardNumber.getText().toString().trim();
                if (number.isEmpty()) {
                    return;
                }
                getSharedPreferences("CardNumber", MODE_PRIVATE).edit().putString("CardNumber", number).commit();
                finish();
            }
        });
        layout.addView(cardNumber);
        layout.addView(confirm);
        setContentView(layout);
    }
}
