/*
 * Builds a letter prefix from six LetterPicker columns driven by key calls. mCurrentFocusedLp
 * marks the active column. Each pickerUp, pickerDown, switchLeft or switchRight call changes a
 * picker or the active column, then updateLetter rebuilds mCurLetter from column 0 up to the
 * active one, redraws the tip text and tells the listener. setVisibility(VISIBLE) resets the
 * active column to picker 0 and must run before the key methods, since mCurrentFocusedLp is null
 * until then. Column moves only change mCurrentFocusedLp; they never call requestFocus.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

/**
 * 字母选择
 */
public class LetterChooseView extends RelativeLayout {

    private TextView mLetterTv;
    private LetterPicker mLetterPicker0;
    private LetterPicker mLetterPicker1;
    private LetterPicker mLetterPicker2;
    private LetterPicker mLetterPicker3;
    private LetterPicker mLetterPicker4;
    private LetterPicker mLetterPicker5;
    private LetterPicker mCurrentFocusedLp;

    /**
     * Prefix from picker 0 up to the active column; stays null until the first updateLetter.
     */
    private String mCurLetter;
    private OnLetterChangeListener mOnLetterChangeListener;

    public LetterChooseView(Context context) {
        super(context);
        init();
    }

    public LetterChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_letter_choose, this);

        mLetterTv = (TextView) findViewById(R.id.letter_choose_tip);
        mLetterPicker0 = (LetterPicker) findViewById(R.id.letter_picker_0);
        mLetterPicker1 = (LetterPicker) findViewById(R.id.letter_picker_1);
        mLetterPicker2 = (LetterPicker) findViewById(R.id.letter_picker_2);
        mLetterPicker3 = (LetterPicker) findViewById(R.id.letter_picker_3);
        mLetterPicker4 = (LetterPicker) findViewById(R.id.letter_picker_4);
        mLetterPicker5 = (LetterPicker) findViewById(R.id.letter_picker_5);

        mLetterPicker0.setNextFocusLeftId(0);
    }

    @Override
    public void setVisibility(int visibility) {
        // Every show resets the active column to picker 0 but leaves each picker's letter and
        // mCurLetter as they were until the next key call.
        if(visibility == VISIBLE) {
            mLetterPicker0.requestFocus();
            mCurrentFocusedLp = mLetterPicker0;
        }
        super.setVisibility(visibility);
    }

    public String getCurLetter() {
        return mCurLetter;
    }


    public void pickerDown() {
        // Needs mCurrentFocusedLp set by a prior setVisibility(VISIBLE).
        mCurrentFocusedLp.pickerDown();
        updateLetter();
    }

    public void pickerUp() {
        mCurrentFocusedLp.pickerUp();
        updateLetter();
    }

    public void switchLeft() {
        // Left from picker 0 keeps picker 0 active; updateLetter still runs and the listener still
        // fires.
        switch (mCurrentFocusedLp.getId()) {
            case R.id.letter_picker_1:
                mCurrentFocusedLp = mLetterPicker0;
                break;
            case R.id.letter_picker_2:
                mCurrentFocusedLp = mLetterPicker1;
                break;
            case R.id.letter_picker_3:
                mCurrentFocusedLp = mLetterPicker2;
                break;
            case R.id.letter_picker_4:
                mCurrentFocusedLp = mLetterPicker3;
                break;
            case R.id.letter_picker_5:
                mCurrentFocusedLp = mLetterPicker4;
                break;
        }
        updateLetter();
    }

    public void switchRight() {
        // Right from picker 5 keeps picker 5 active; updateLetter still runs.
        switch (mCurrentFocusedLp.getId()) {
            case R.id.letter_picker_0:
                mCurrentFocusedLp = mLetterPicker1;
                break;
            case R.id.letter_picker_1:
                mCurrentFocusedLp = mLetterPicker2;
                break;
            case R.id.letter_picker_2:
                mCurrentFocusedLp = mLetterPicker3;
                break;
            case R.id.letter_picker_3:
                mCurrentFocusedLp = mLetterPicker4;
                break;
            case R.id.letter_picker_4:
                mCurrentFocusedLp = mLetterPicker5;
                break;
        }
        updateLetter();
    }

    private void updateLetter() {
        StringBuilder sb = new StringBuilder(mLetterPicker0.getCurLetter());
        // Picker 0 is always included, then every column up to the active one; with picker 2
        // active and letters "A", "B", "C" the prefix is "ABC".
        switch (mCurrentFocusedLp.getId()) {
            case R.id.letter_picker_1:
                sb.append(mLetterPicker1.getCurLetter());
                break;
            case R.id.letter_picker_2:
                sb.append(mLetterPicker1.getCurLetter());
                sb.append(mLetterPicker2.getCurLetter());
                break;
            case R.id.letter_picker_3:
                sb.append(mLetterPicker1.getCurLetter());
                sb.append(mLetterPicker2.getCurLetter());
                sb.append(mLetterPicker3.getCurLetter());
                break;
            case R.id.letter_picker_4:
                sb.append(mLetterPicker1.getCurLetter());
                sb.append(mLetterPicker2.getCurLetter());
                sb.append(mLetterPicker3.getCurLetter());
                sb.append(mLetterPicker4.getCurLetter());
                break;
            case R.id.letter_picker_5:
                sb.append(mLetterPicker1.getCurLetter());
                sb.append(mLetterPicker2.getCurLetter());
                sb.append(mLetterPicker3.getCurLetter());
                sb.append(mLetterPicker4.getCurLetter());
                sb.append(mLetterPicker5.getCurLetter());
                break;
        }
        final int white = getContext().getResources().getColor(R.color.white);
        int mainColor = getContext().getResources().getColor(R.color.main_color);
        mCurLetter = sb.toString();
        // The tip text is drawn in white and the prefix after it in the main color.
        mLetterTv.setText(Html.fromHtml("<font color=\'" + white + "\'>" + getContext().getString(R.string.letter_choose_tip) + "</font>" +
                "<font color=\'" + mainColor + "\'>" + mCurLetter + "</font>"));

        // The listener is optional and is called after every update, even when the prefix did not
        // change.
        if(mOnLetterChangeListener != null) {
            mOnLetterChangeListener.onLetterChange(mCurLetter);
        }
    }

    public void setOnLetterChangeListener(OnLetterChangeListener l) {
        mOnLetterChangeListener = l;
    }

    public interface OnLetterChangeListener {

        public void onLetterChange(String letter);
    }
}
