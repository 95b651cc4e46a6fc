/*
 * Plain platform Activity with no added behaviour; onCreate only calls the superclass.
 */
package com.lantano.chat.ui.base;

import android.app.Activity;
import android.os.Bundle;

public class CommonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
