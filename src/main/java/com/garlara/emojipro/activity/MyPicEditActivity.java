/*
 * Extends the picture editor with an emoji drawer. Emojis picked there are added to the canvas as
 * white text, and saving shows a toast and closes without setting a result.
 */
package com.garlara.emojipro.activity;

import android.graphics.Color;
import android.view.View;

import com.garlara.baselib.editor.model.EditorText;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.view.ToastUtils;
import com.garlara.emojipro.R;
import com.garlara.emojipro.view.emoji.Emoji;
import com.garlara.emojipro.view.emoji.EmojiDrawer;
import com.garlara.emojipro.view.emoji.EmojiSelectListener;

public class MyPicEditActivity extends PictureEditActivity implements EmojiSelectListener {

    @Override
    public View createEmojiView() {
        // Supplies the view that the base class wraps in its bottom emoji panel, with this
        // activity receiving selections and close requests.
        return new EmojiDrawer(this)
                .setListener(this);
    }

    @Override
    public void onEmojiSelected(String emoji) {
        onTextEdited(new EditorText(emoji, Color.WHITE), false);
        // The panel closes after each pick, so one selection adds one emoji.
        AndroidUtils.dismissDialog(emojiPanelDialog);
    }

    @Override
    public void onSaved(String savePath) {

        ToastUtils.show(R.string.save_success);
        finish();
    }


    @Override
    public void onEmojiPanelClose() {
        emojiPanelDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Emoji.release();
    }
}
