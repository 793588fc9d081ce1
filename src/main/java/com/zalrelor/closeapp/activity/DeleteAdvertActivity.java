package com.zalrelor.closeapp.activity;

import android.support.v7.app.AppCompatActivity;

public class DeleteAdvertActivity extends AppCompatActivity {
}
