/*
 * Shows the activity_integal layout and nothing else; it holds no fields, listeners or state.
 */
package welnozo.example.android.illuminometer.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import welnozo.example.android.illuminometer.R;

public class IntegalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integal);
    }
}
