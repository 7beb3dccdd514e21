/*
 * Test screen that builds ten catch-doll dialogs in onCreate and appends them to a DialogLinker,
 * then calls the linker's start method in onStart. Dialog i is titled with the index 0 to 9 and
 * gets (i + 1) * 5 as its fourth argument, giving 5, 10 and so on up to 50. Both button callbacks
 * are empty.
 */
package com.elnoro.zhuawawa.ui.views;

import android.os.Bundle;

import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.base.FcActivity;
import com.elnoro.zhuawawa.ui.dialog.CatchDollDialog;
import com.elnoro.zhuawawa.ui.dialog.DialogBuilder;
import com.elnoro.zhuawawa.ui.dialog.DialogContent;
import com.elnoro.zhuawawa.ui.dialog.DialogLinker;

public class TestActivity extends FcActivity {

    /**
     * Initialised with the field so that the linker exists before onCreate appends to it.
     */
    DialogLinker dialogList = new DialogLinker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        for (int i = 0; i < 10; i++) {
            dialogList.append(buildDialog(i));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this activity calls start again on the same
        // linker.
        dialogList.start();
    }

    private DialogBuilder.StackedDialog buildDialog(int i) {
        CatchDollDialog dollDialog = new CatchDollDialog("小猪-> " + i,
                "", "1000", String.valueOf((i + 1) * 5));

        return DialogBuilder.create(this, R.style.theme_dialog)
                .setContent(dollDialog, new DialogContent.ButtonListener() {
                    @Override
                    public void onExecute() {

                    }

                    @Override
                    public void onNext() {

                    }
                }).getDialog();
    }
}
