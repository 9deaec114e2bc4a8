package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen. onCreate hands the intent extras to initParms; the subclass's own onCreate then
 * sets its layout and calls initView itself. doBusiness runs once after that, from onPostCreate,
 * so it always sees the views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        initParms(getIntent().getExtras());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        doBusiness(this);
    }

    /**
     * Reads the extras; parms is null when the intent has none.
     */
    public abstract void initParms(Bundle parms);

    /**
     * The layout id of the screen, 0 when the subclass sets its layout itself.
     */
    public abstract int bindLayout();

    public abstract void initView();

    public abstract void doBusiness(Context mContext);
}
