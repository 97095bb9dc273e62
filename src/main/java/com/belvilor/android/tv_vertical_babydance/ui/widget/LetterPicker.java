/*
 * Shows three capital letters as a vertical wheel, with the selected letter on the middle button
 * and its neighbours above and below. pickerDown and pickerUp step all three views through A–Z,
 * wrapping between Z and A, and copy the middle text into mCurLetter, which getCurLetter returns.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.tv_vertical_babydance.R;

/**
 * 字母选择器
 */
public class LetterPicker extends LinearLayout {
    private TextView mUpTv;
    private TextView mDownTv;
    private Button mMidPickerBtn;
    /**
     * Mirrors the middle button's text after each move and starts as A.
     */
    private String mCurLetter;

    public LetterPicker(Context context) {
        super(context);
        init();
    }

    public LetterPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LetterPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Inflating into this view attaches the layout's children, so the findViewById lookups
        // below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.include_letter_packer, this);

        mUpTv = (TextView) findViewById(R.id.packer_up_tv);
        mDownTv = (TextView) findViewById(R.id.packer_down_tv);
        mMidPickerBtn = (Button) findViewById(R.id.packer_mid_btn);

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mCurLetter = "A";
        mMidPickerBtn.setText("A");
        mUpTv.setText("Z");
        mDownTv.setText("B");
    }

    public String getCurLetter() {
        return mCurLetter;
    }

    /**
     * 向下递增
     */
    public void pickerDown() {
        // Each view steps from its own current text, so the three stay one letter apart; from the
        // initial Z/A/B, one down step gives A/B/C.
        mMidPickerBtn.setText(getDownLetter(mMidPickerBtn.getText().charAt(0)));
        mUpTv.setText(getDownLetter(mUpTv.getText().charAt(0)));
        mDownTv.setText(getDownLetter(mDownTv.getText().charAt(0)));

        mCurLetter = mMidPickerBtn.getText().toString();
    }

    /**
     * 向上递增
     */
    public void pickerUp() {
        mMidPickerBtn.setText(getUpLetter(mMidPickerBtn.getText().charAt(0)));
        mUpTv.setText(getUpLetter(mUpTv.getText().charAt(0)));
        mDownTv.setText(getUpLetter(mDownTv.getText().charAt(0)));

        mCurLetter = mMidPickerBtn.getText().toString();
    }

    /**
     * 向上拾取一位字母
     */
    private String getUpLetter(char letter) {
        // Works on ASCII codes, where 65 is A and 90 is Z, so A wraps to Z and any other capital
        // moves back by one; for example, C (67) becomes B (66).
        byte b = (byte) letter;
        if (b == 65) {
            b = 90;
        } else {
            b--;
        }
        return String.valueOf((char) b);
    }

    /**
     * 向下拾取一位字母
     */
    private String getDownLetter(char letter) {
        byte b = (byte) letter;
        // Z (90) wraps to A (65), and any other capital moves forward by one.
        if (b == 90) {
            b = 65;
        } else {
            b++;
        }
        return String.valueOf((char) b);
    }
}
