package org.norridor.common.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The activities' layout inflater factory: it hands each view to the AppCompat delegate, so that
 * layouts get the AppCompat widgets and attributes although this factory took AppCompat's place.
 */
public class ViewLayoutInflaterFactory implements LayoutInflater.Factory {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof AppCompatActivity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof AppCompatActivity) {
            return ((AppCompatActivity) base).getDelegate().createView(null, name, context, attrs);
        }
        return null;
    }
}
