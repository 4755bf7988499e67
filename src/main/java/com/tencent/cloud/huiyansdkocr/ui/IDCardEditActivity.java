package com.tencent.cloud.huiyansdkocr.ui;

import android.app.Activity;

public class IDCardEditActivity extends Activity {}
