package com.baijiahulian.android.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activities of the base library; BaseApplication tracks the one in front.
 */
public class BaseActivity extends AppCompatActivity {
}
