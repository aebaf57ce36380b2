/*
 * Lets the user edit a text of at most 200 characters and returns it to the caller. Callers build
 * the launch Intent with initIntent and read the result with getContent, and both use the same
 * content key. onCreate fills the title, the label and the required-field star from the extras. It
 * also attaches a watcher that updates the counter, cuts over-long text and toggles saving. The
 * save button only exists after onCreateOptionsMenu stores it in saveBtn, so that method sets the
 * button's first state itself, and the watcher keeps it current afterwards.
 */
package com.renvaria.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import kotlinx.android.synthetic.main.activity_long_edit_text.*
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.ToolbarHelper

/**
 * 功能说明: 长文本输入界面
 */
class LongEditTextActivity : BaseToolbarActivity() {


    /**
     * These keys are shared by initIntent, onCreate and getContent; CONTENT_KEY carries both the
     * starting text and the returned text.
     */
    companion object {
        private const val TITLE_KEY = "title"
        private const val LABEL_KEY = "label"
        private const val CONTENT_KEY = "content"
        private const val NECESSARY_KEY = "necessary"
        private const val CONTENT_MAX_LENGTH = 200

        /**
         * label and content may be null. necessary defaults to false, which keeps saving always
         * allowed.
         */
        fun initIntent(context: Context, title: String, label: String?, content: String?, necessary: Boolean = false): Intent =
                Intent(context, LongEditTextActivity::class.java)
                        .putExtra(TITLE_KEY, title)
                        .putExtra(LABEL_KEY, label)
                        .putExtra(CONTENT_KEY, content)
                        .putExtra(NECESSARY_KEY, necessary)

        /**
         * Returns null when data is null or carries no content extra, as happens when the screen
         * closes without saving.
         */
        fun getContent(data: Intent?): String? = data?.getStringExtra(CONTENT_KEY)
    }

    /**
     * Nullable because it is created in onCreateOptionsMenu, after onCreate; until then the
     * watcher's safe call skips it.
     */
    var saveBtn: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_long_edit_text)
        val intent = getIntent()

        val title = intent.getStringExtra(TITLE_KEY)
        initCenterTitle(title)
        setBorderEnable(false)

        //内容标签
        val label = intent.getStringExtra(LABEL_KEY)
        // A null or blank label hides the label view, but its text is still set.
        tvTitle.visibility = if (label.isNullOrBlank()) View.GONE else View.VISIBLE
        tvTitle.text = label

        //是否必填
        val necessary = intent.getBooleanExtra(NECESSARY_KEY, false)
        // The tab and red star are appended after the label text, so the star also shows when the
        // label itself is hidden or empty.
        if (necessary) tvTitle.append(CharSequenceHelper.setColor("\t*", ContextCompat.getColor(this@LongEditTextActivity, R.color.color_FF6379)))

        etContent.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //控制保存按钮的状态
                saveBtn?.isEnabled = if (necessary) {//如果是必填项，则当输入框不为空的时候才允许点击保存按钮
                    // Whitespace counts as empty here, so "   " keeps save disabled.
                    !s.isBlank()
                } else {//如果不是必填项，则无论输入框中内容如何，总是允许点击保存按钮
                    true
                }

                //输入框内容变化后统计现有字数
                tvCount.text = "${s.length}/$CONTENT_MAX_LENGTH"

                //按输入框字数上限截断多余的内容
                if (s.length > CONTENT_MAX_LENGTH) {
                    // setText calls this watcher again with exactly 200 characters, which fails
                    // the length check and stops the recursion. setSelection then puts the cursor
                    // back at the end.
                    etContent.setText(s.subSequence(0, CONTENT_MAX_LENGTH).toString())
                    etContent.setSelection(CONTENT_MAX_LENGTH)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        // The watcher is attached before the initial text is set, so preloaded content also
        // updates the counter and is cut to 200 characters; the save button state is set when
        // the menu is created.
        etContent.setText(intent.getStringExtra(CONTENT_KEY))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        saveBtn = ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.save)) {
            //点击保存按钮后回传内容
            setResult(Activity.RESULT_OK, Intent().putExtra(CONTENT_KEY, etContent.text.toString()))
            finish()
        }
        // Applies the same rule as the watcher to the text already loaded, e.g. a required field
        // preloaded with "abc" starts enabled.
        saveBtn?.isEnabled = !intent.getBooleanExtra(NECESSARY_KEY, false) || !etContent.text.isBlank()
        return super.onCreateOptionsMenu(menu)
    }
}
