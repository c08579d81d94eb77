/*
 * Shows the customer-request menu. Five buttons each open BankToNon with a pair of extras, reqTyp
 * and reqTypCode, that carry the chosen request kind; a sixth opens ReqTransActiviti to list
 * earlier requests. Nothing is stored here, and every choice travels only in the launched intent.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class ReqOptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_option);
        this.setTitle("طلبات العملاء ");
        Button toAccountButton = findViewById(R.id.toAcc);
        Button externalButton = findViewById(R.id.externl);
        Button internalButton = findViewById(R.id.toMoheet);
        Button paidButton = findViewById(R.id.paid);
        Button exchangeButton = findViewById(R.id.exch);

        // The text tag and the numeric code are sent together: toAc with 3, ext with 2, int with
        // 1, paid with 4 and exch with 5. Keep each pair matched when editing, since each listener
        // repeats the same pattern with different values.
        toAccountButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(ReqOptionActivity.this, BankToNon.class);
                intent.putExtra("reqTyp", "toAc");
                intent.putExtra("reqTypCode", "3");
                // With FLAG_ACTIVITY_CLEAR_TOP, if BankToNon is already in the task, the
                // activities above it are cleared instead of another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        externalButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(ReqOptionActivity.this, BankToNon.class);
                intent.putExtra("reqTyp", "ext");
                intent.putExtra("reqTypCode", "2");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        internalButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(ReqOptionActivity.this, BankToNon.class);
                intent.putExtra("reqTyp", "int");
                intent.putExtra("reqTypCode", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        paidButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(ReqOptionActivity.this, BankToNon.class);
                intent.putExtra("reqTyp", "paid");
                intent.putExtra("reqTypCode", "4");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        exchangeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(ReqOptionActivity.this, BankToNon.class);
                intent.putExtra("reqTyp", "exch");
                intent.putExtra("reqTypCode", "5");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        Button myRequestsButton = findViewById(R.id.myReq);
        // Opens the request list with no extras, because ReqTransActiviti fetches its own data
        // when created.
        myRequestsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(ReqOptionActivity.this, ReqTransActiviti.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    public void onRadioButtonClicked(View view) {

        ((RadioButton) view).isChecked();
        view.getId();
    }

}
