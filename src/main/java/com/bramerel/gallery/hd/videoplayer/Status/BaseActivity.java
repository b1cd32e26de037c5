/*
 * Shared activity base that installs the layout's R.id.toolbar as the support action bar, with a
 * white title and a back-arrow icon that calls onBackPressed. It also offers toast and colour
 * helpers. setToolbar must run after the content view containing that toolbar is set, because it
 * looks the view up. setTitle then relies on the action bar that setToolbar installs.
 */
package com.bramerel.gallery.hd.videoplayer.Status;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.bramerel.gallery.hd.videoplayer.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Kept after setToolbar so the two-argument overload can restyle the same instance; null until
     * then.
     */
    private Toolbar toolbar;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Empty-title variant; the back arrow and its click handler are still installed.
     */
    protected void setToolbar() {
        setToolbar("");
    }

    protected void setToolbar(String value) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(value);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs the one-argument setup first so toolbar is assigned before it is restyled, then toggles
     * the up affordance.
     */
    protected void setToolbar(String value, boolean displayAsUp) {
        setToolbar(value);
        toolbar.setTitleTextColor(Color.WHITE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(displayAsUp);
    }

    /**
     * Goes to the support action bar instead of the window title; if none is installed yet,
     * getSupportActionBar returns null and this throws.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves a colour resource id to an ARGB int through ContextCompat.
     */
    protected int getColorWrapper(int id) {
        return ContextCompat.getColor(getApplicationContext(), id);
    }
}
