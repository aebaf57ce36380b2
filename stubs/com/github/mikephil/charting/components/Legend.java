/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), not served by Maven Central: only the members this app calls. */
package com.github.mikephil.charting.components;

/** The legend: one form and label per data set. */
public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;
    private boolean drawInside;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }
}
