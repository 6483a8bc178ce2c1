/*
 * Full-screen dialog for writing a text item: the user types, picks a color from a ColorGroup and
 * toggles a background, then Done passes a new EditorText to the listener. A text given through
 * setPendingText or reset before show() is loaded once in onStart; otherwise the dialog starts
 * blank and opens the keyboard. The chosen color lives in currentColor. With the background on,
 * that color fills the field and the text is black or white; with it off, the text itself takes
 * the color.
 */
package com.garlara.baselib.editor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlara.baselib.R;
import com.garlara.baselib.editor.EditorConfig;
import com.garlara.baselib.editor.model.EditorText;
import com.garlara.baselib.util.AndroidUtils;

public class TextEditDialog extends Dialog implements View.OnClickListener,RadioGroup.OnCheckedChangeListener, View.OnTouchListener {


    public interface TextEditListener{
        /**
         * 字符编辑回调
         * @param text 请求回调的Text数据
         * @param state true 确定写入，false 已取消写入
         */
        void onTextEdited(EditorText text, boolean state);
    }

    /**
     * May be null; submit then closes without reporting.
     */
    private final TextEditListener listener;

    public TextEditDialog(Context context,TextEditListener listener) {
        super(context, R.style.TextEditDialog);
        // The layout is set in the constructor, so the findViewById calls in onCreate find its
        // views.
        setContentView(R.layout.edit_text_dialog);
        this.listener = listener;
        Window window = getWindow();
        if(window!=null){
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private ColorGroup colorGroup;
    private EditText inputField;
    private int currentColor;
    /**
     * Consumed and cleared by onStart, so each value set here affects a single showing.
     */
    private EditorText pendingText;
    private View backgroundToggle;

    private void updateInputStyle(boolean enable){
        // Assumes the GradientDrawable installed in onCreate, so this must run only after
        // onCreate.
        GradientDrawable bg = (GradientDrawable) inputField.getBackground();
        if(enable){
            // White text would vanish on a white fill, so a white fill gets black text and any
            // other fill gets white text.
            boolean isWhiteColor = (currentColor==Color.WHITE);
            inputField.setTextColor(isWhiteColor?Color.BLACK :Color.WHITE);
            bg.setColor(currentColor);
        }else{
            inputField.setTextColor(currentColor);
            bg.setColor(Color.TRANSPARENT);
        }
    }

    private void submit(){
        String text = inputField.getText().toString();
        // Empty input closes the dialog without calling the listener.
        if(!TextUtils.isEmpty(text) && listener!=null){
            EditorText editorText = new EditorText(text,currentColor,backgroundToggle.isSelected());
            listener.onTextEdited(editorText,true);
        }
        dismiss();
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            inputField.requestFocus();
            imm.showSoftInput(inputField, 0);
        }
    }

    /**
     * 重置编辑器
     */
    public void reset(){
        // Loads an empty white text, so the next onStart takes the pending branch: it shows white
        // instead of the palette's checked color and doesn't open the keyboard.
        setPendingText(new EditorText(null, Color.WHITE));
    }

    /**
     * 等待显示的Text对象
     * @param text 显示的text
     */
    public void setPendingText(EditorText text){
        this.pendingText = text;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Becomes -1 if no color is checked.
        this.currentColor = colorGroup.getCheckColor();
        updateInputStyle(backgroundToggle.isSelected());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id==R.id.tv_done){
            submit();
        }else if(id==R.id.tv_cancel){
            dismiss();
        }else if(id==R.id.enable_bg_btn){
            // Here v is backgroundToggle, whose selected state is what submit later records as the
            // background flag.
            boolean state = !v.isSelected();
            v.setSelected(state);
            updateInputStyle(state);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorGroup = findViewById(R.id.cg_colors);
        colorGroup.setOnCheckedChangeListener(this);
        inputField = findViewById(R.id.et_text);
        backgroundToggle = findViewById(R.id.enable_bg_btn);
        inputField.requestFocus();
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView doneField = findViewById(R.id.tv_done);
        doneField.setOnClickListener(this);
        GradientDrawable bg = new GradientDrawable();
        // The Done button's fill follows the editor's configured primary color.
        bg.setColor(EditorConfig.getInstance().getPrimaryColor(getContext()));
        bg.setCornerRadius(AndroidUtils.dp2px(4.f));
        doneField.setBackground(bg);
        backgroundToggle.setOnClickListener(this);

        bg = new GradientDrawable();
        bg.setColor(Color.TRANSPARENT);
        bg.setCornerRadius(AndroidUtils.dp2px(10.f));
        // A fresh drawable per dialog, so updateInputStyle's setColor recolors only this field.
        inputField.setBackground(bg);

        // Any touch on the dialog's root reopens the keyboard; returning false lets the touch
        // continue to other handlers.
        findViewById(R.id.root_dialog).setOnTouchListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(pendingText!=null){
            inputField.setText(pendingText.getText());
            currentColor = pendingText.getColor();
            if(!pendingText.isCursorAtEnd()){
                inputField.setSelection(inputField.length());
            }
            backgroundToggle.setSelected(pendingText.isBackgroundEnabled());
            updateInputStyle(pendingText.isBackgroundEnabled());
            // Cleared so that a later show without a new pending text starts blank.
            pendingText = null;
        }else{
            inputField.setText("");
            // Takes the palette's current choice, or -1 (white) if nothing is checked.
            currentColor = colorGroup.getCheckColor();
            backgroundToggle.setSelected(false);
            updateInputStyle(false);
            showKeyboard();
        }
        // Checks the palette entry whose color equals the text's color; if none matches, the
        // selection is unchanged.
        colorGroup.setCheckColor(currentColor);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        showKeyboard();
        return false;
    }
}
