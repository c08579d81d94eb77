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
        String appTitle="طلبات العملاء ";
        this.setTitle(appTitle);
        Button button1 = (Button) findViewById(R.id.toAcc);
        Button button2 = (Button) findViewById(R.id.externl);
        Button button3 = (Button) findViewById(R.id.toMoheet);
        Button button4 = (Button) findViewById(R.id.paid);
        Button button5 = (Button) findViewById(R.id.exch);

        button1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent externalActivity = new Intent(ReqOptionActivity.this, BankToNon.class);
                externalActivity.putExtra("reqTyp", "toAc");
                externalActivity.putExtra("reqTypCode", "3");
                externalActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(externalActivity);
            }
        });

        button2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent externalActivity = new Intent(ReqOptionActivity.this, BankToNon.class);
                externalActivity.putExtra("reqTyp", "ext");
                externalActivity.putExtra("reqTypCode", "2");
                externalActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(externalActivity);
            }
        });

        button3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent externalActivity = new Intent(ReqOptionActivity.this, BankToNon.class);
                externalActivity.putExtra("reqTyp", "int");
                externalActivity.putExtra("reqTypCode", "1");
                externalActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(externalActivity);
            }
        });

        button4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent externalActivity = new Intent(ReqOptionActivity.this, BankToNon.class);
                externalActivity.putExtra("reqTyp", "paid");
                externalActivity.putExtra("reqTypCode", "4");
                externalActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(externalActivity);
            }
        });
        button5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent externalActivity = new Intent(ReqOptionActivity.this, BankToNon.class);
                externalActivity.putExtra("reqTyp", "exch");
                externalActivity.putExtra("reqTypCode", "5");
                externalActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(externalActivity);
            }
        });
        Button button6 = (Button) findViewById(R.id.myReq);
        button6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent requestActivity = new Intent(ReqOptionActivity.this, ReqTransActiviti.class);
                requestActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(requestActivity);
            }
        });
    }
    public void onRadioButtonClicked(View view) {

        ((RadioButton) view).isChecked();
        view.getId();
    }

}
