/*
 * Shows a search form of checkboxes for subjects, grades and half-grades. A search click starts
 * SearchResultActivity for a result with request code 1. It passes a fixed cmd, a fixed action and
 * a query string built from the checked boxes. If that screen returns RESULT_OK, this screen sets
 * RESULT_OK too, so its own caller sees the success. The rb42, rb43 and rb44 boxes are not
 * filters: clicking any of them clears all three and shows a tip dialog.
 */
package com.norbemex.haiyan.edu.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.norbemex.haiyan.edu.R;
import com.norbemex.haiyan.edu.util.ActivityUtil;
import com.norbemex.haiyan.edu.util.DialogUtil;

public class SearchActivity extends Activity implements
        android.view.View.OnClickListener {
    /**
     * Looked up once in onCreate; getParameter reads the subject, grade and half-grade boxes again
     * on each search click.
     */
    private CheckBox cbChinese, cbMaths, cbEnglish, cbGradeOne, cbGradeTwo,
            cbGradeThree, cbGradeFour, cbGradeFive, cbGradeSix,
            cbHalfGradeFirst, cbHalfGradeSecord, rb41, rb42, rb43, rb44;
    /**
     * Replaced by a new dialog on every tip() call.
     */
    private DialogUtil.TipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with delActivity in finish(), so this screen is added to ActivityUtil when
        // created and removed when it finishes.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which return null while no layout is set.
        setContentView(R.layout.search_activity);
        findViewById(R.id.btnback).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.imgBtnSearch).setOnClickListener(this);
        cbChinese = (CheckBox) findViewById(R.id.cbChinese);
        cbMaths = (CheckBox) findViewById(R.id.cbMaths);
        cbEnglish = (CheckBox) findViewById(R.id.cbEnglish);
        cbGradeOne = (CheckBox) findViewById(R.id.cbGradeOne);
        cbGradeTwo = (CheckBox) findViewById(R.id.cbGradeTwo);
        cbGradeThree = (CheckBox) findViewById(R.id.cbGradeThree);
        cbGradeFour = (CheckBox) findViewById(R.id.cbGradeFour);
        cbGradeFive = (CheckBox) findViewById(R.id.cbGradeFive);
        cbGradeSix = (CheckBox) findViewById(R.id.cbGradeSix);
        cbHalfGradeFirst = (CheckBox) findViewById(R.id.cbHalfGradeFirst);
        cbHalfGradeSecord = (CheckBox) findViewById(R.id.cbHalfGradeSecord);
        rb41 = (CheckBox) findViewById(R.id.rb41);
        rb42 = (CheckBox) findViewById(R.id.rb42);
        rb43 = (CheckBox) findViewById(R.id.rb43);
        rb44 = (CheckBox) findViewById(R.id.rb44);
        // These clicks go to onClick, which unchecks the boxes again and shows the tip.
        rb42.setOnClickListener(this);
        rb43.setOnClickListener(this);
        rb44.setOnClickListener(this);
    }

    /**
     * Builds a query string of name=value groups joined by '&', with each group's values joined by
     * '|'. A group with no checked box is left out, and nothing checked gives "". For example,
     * Chinese and English with grades 2 and 5 gives "course_id=chinese|english&grade=2|5".
     */
    private String getParameter() {
        String retStr = "";
        String sCourseParm = "";
        String sGradeParm = "";
        String sGradeHalfParm = "";

        if (this.cbChinese.isChecked()) {
            sCourseParm += "chinese" + "|";
        }
        if (this.cbMaths.isChecked()) {
            sCourseParm += "maths" + "|";
        }
        if (this.cbEnglish.isChecked()) {
            sCourseParm += "english" + "|";
        }
        // The substring drops the '|' left by the last append. The '&' prefix is added only when
        // an earlier group already wrote text.
        if(!sCourseParm.equals("")) {
            if(retStr.equals("")) {
                retStr += "course_id=" + sCourseParm.substring(0, sCourseParm.length() - 1);
            } else {
                retStr += "&course_id=" + sCourseParm.substring(0, sCourseParm.length() - 1);
            }
        }
        if (this.cbGradeOne.isChecked()) {
            sGradeParm += "1" + "|";
        }
        if (this.cbGradeTwo.isChecked()) {
            sGradeParm += "2" + "|";
        }
        if (this.cbGradeThree.isChecked()) {
            sGradeParm += "3" + "|";
        }
        if (this.cbGradeFour.isChecked()) {
            sGradeParm += "4" + "|";
        }
        if (this.cbGradeFive.isChecked()) {
            sGradeParm += "5" + "|";
        }
        if (this.cbGradeSix.isChecked()) {
            sGradeParm += "6" + "|";
        }
        // For example, grades 1 and 3 leave sGradeParm as "1|3|" and append "grade=1|3".
        if(!sGradeParm.equals("")) {
            if(retStr.equals("")) {
                retStr += "grade=" + sGradeParm.substring(0, sGradeParm.length() - 1);
            } else {
                retStr += "&grade=" + sGradeParm.substring(0, sGradeParm.length() - 1);
            }
        }
        if (this.cbHalfGradeFirst.isChecked()) {
            sGradeHalfParm += "1" + "|";
        }
        if (this.cbHalfGradeSecord.isChecked()) {
            sGradeHalfParm += "2" + "|";
        }
        // Half-grade values are only 1 and 2, so this group is at most "half_grade=1|2".
        if(!sGradeHalfParm.equals("")) {
            if(retStr.equals("")) {
                retStr += "half_grade=" + sGradeHalfParm.substring(0, sGradeHalfParm.length() - 1);
            } else {
                retStr += "&half_grade=" + sGradeHalfParm.substring(0, sGradeHalfParm.length() - 1);
            }
        }
        return retStr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the search-result screen started in onClick, is passed on. Any
        // other code, or a result other than RESULT_OK, leaves this screen's result unset.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Removes this screen from ActivityUtil before the normal finish, matching addActivity in
        // onCreate.
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }
    
    @Override
    public void onClick(View v) {
        Intent downloadBook;
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.rb42:
            case R.id.rb43:
            case R.id.rb44:
                // All three are unchecked whichever was clicked, so none of them stays checked
                // after a click.
                rb42.setChecked(false);
                rb43.setChecked(false);
                rb44.setChecked(false);
                tip();
                break;
            case R.id.btnSearch:
            case R.id.imgBtnSearch:
                // The extras are keyed cmd, action and parameter; parameter is "" when no box is
                // checked. Request code 1 is what onActivityResult matches.
                downloadBook = new Intent(this, SearchResultActivity.class);
                downloadBook.putExtra("cmd", "ui_show");
                downloadBook.putExtra("action", "hyan_tmat_search_book");
                downloadBook.putExtra("parameter", getParameter());
                startActivityForResult(downloadBook, 1);
                break;
        }
    }
    private void tip() {
        // A new dialog is built on each call and shown with a fixed title and message.
        tipDialog = new DialogUtil.TipDialog(this);
        tipDialog.setTitle("提示");
        tipDialog.setMessage("敬请期待新课程！");
        tipDialog.show();
    }
}
