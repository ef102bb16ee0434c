/*
 * Stand-in for the colour-picker library's view: a grid of colour swatches, density hues across
 * and density shades down, with the initial colour as the selection until one is tapped.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE {FLOWER, CIRCLE}

    private final Paint paint = new Paint();
    private final int density;
    private int selectedColor;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context, int initialColor, int density) {
        super(context);
        this.selectedColor = initialColor;
        this.density = density;
        setMinimumHeight((int) (240 * context.getResources().getDisplayMetrics().density));
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    // Column picks the hue, row the shade from full colour down to dark.
    private int colorAt(int column, int row) {
        return Color.HSVToColor(new float[]{360f * column / density, 1f, 1f - 0.8f * row / density});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Unlike the library's colour wheel, this stub draws a strip of the selected colour above
        // a density-by-density grid of swatches, so with density 10 the height splits into 11
        // bands and the grid into 100 cells.
        float w = (float) getWidth() / density, h = (float) getHeight() / (density + 1);
        paint.setColor(selectedColor);
        canvas.drawRect(0, 0, getWidth(), h, paint);
        for (int column = 0; column < density; column++) {
            for (int row = 0; row < density; row++) {
                paint.setColor(colorAt(column, row));
                canvas.drawRect(column * w, (row + 1) * h, (column + 1) * w, (row + 2) * h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() * density / getWidth());
            int row = (int) (event.getY() * (density + 1) / getHeight()) - 1;
            if (row >= 0 && row < density && column >= 0 && column < density) {
                selectedColor = colorAt(column, row);
                invalidate();
                if (listener != null) {
                    listener.onColorSelected(selectedColor);
                }
            }
        }
        return true;
    }
}
