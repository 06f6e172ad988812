/*
 * A bare activity whose content is one empty FrameLayout; any other view added to the content root
 * appears beside it in ExampleRun's view list.
 */
package com.torvotia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The game's activity, standing where Unity's player activity would (see the example manifest). */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
