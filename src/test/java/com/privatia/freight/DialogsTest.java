/*
 * Shows the app's dialogs on a plain activity and checks their texts, their button callbacks and
 * the agreement links. Each show method returns the Dialog it displayed, so the tests read views
 * straight from it. The clicks list records callbacks in order, so a single list comparison proves
 * which callbacks fired and in what order. The agreement test follows a link from the dialog into
 * the agreement screen and its web page.
 */
package com.privatia.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.privatia.freight.activity.UserArgActivity;
import com.privatia.freight.dialog.AgreementDialog;
import com.privatia.freight.dialog.OneBtnDialog;
import com.privatia.freight.dialog.PermissionDialog;
import com.privatia.freight.util.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    /**
     * Reads a TextView's text from a shown dialog by view id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void oneButtonAndPermissionDialogsShowTheirTextsAndCallBack() {
        OneBtnDialog one = new OneBtnDialog(activity);
        one.setListener(() -> clicks.add("confirm"));
        Dialog shown = one.showDialog("提示", "请先登录");
        assertEquals("提示", text(shown, R.id.tv_title));
        assertEquals("请先登录", text(shown, R.id.tv_content));
        shown.findViewById(R.id.tv_btn).performClick();

        PermissionDialog permission = new PermissionDialog(activity);
        permission.setListener(new PermissionDialog.PermissionListener() {
            public void onLeftClick() { clicks.add("left"); }
            public void onRightClick() { clicks.add("right"); }
        });
        Dialog asked = permission.showDialog("权限申请", "需要相机权限", "拒绝", "允许");
        assertEquals("需要相机权限", text(asked, R.id.tv_content));
        assertEquals("允许", text(asked, R.id.tv_right));
        asked.findViewById(R.id.tv_left).performClick();
        asked.findViewById(R.id.tv_right).performClick();
        // The left and right buttons each call their own listener method, and both come after the
        // one-button dialog's confirm.
        assertEquals(List.of("confirm", "left", "right"), clicks);
        permission.dismissDialog();
        assertTrue(!asked.isShowing());
    }

    @Test
    public void dialogsBuiltWithAThemeShowToo() {
        // The theme constructors must give dialogs that actually show, not dialogs that are merely
        // built.
        assertTrue(new OneBtnDialog(activity, R.style.base_dialog_style).showDialog("提示", "请先登录").isShowing());
        assertTrue(new PermissionDialog(activity, R.style.base_dialog_style).showDialog("权限申请", "需要相机权限", "拒绝", "允许").isShowing());
        Dialog agreement = new AgreementDialog(activity, R.style.base_dialog_style).showDialog("用户协议", null, "不同意", "同意");
        // The agreement's second content text carries exactly two clickable links.
        assertTrue(((Spanned) ((TextView) agreement.findViewById(R.id.tv_content_2)).getText()).getSpans(0, 1000, ClickableSpan.class).length == 2);
    }

    @Test
    public void singlePermissionRequestAsksForThatPermission() {
        PermissionHelper.requestPermission(activity, Manifest.permission.CAMERA);
        // The single-permission helper asks for that one permission and nothing else.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void agreementLinksOpenTheAgreementScreens() {
        AgreementDialog agreement = new AgreementDialog(activity);
        agreement.setListener(new AgreementDialog.AgreementListener() {
            public void onLeftClick() { clicks.add("disagree"); }
            public void onRightClick() { clicks.add("agree"); }
        });
        Dialog shown = agreement.showDialog("用户协议", null, "不同意", "同意");
        // Only the right button was clicked, so only the agree callback may appear.
        shown.findViewById(R.id.tv_right).performClick();
        assertEquals(List.of("agree"), clicks);

        TextView content = shown.findViewById(R.id.tv_content_2);
        Spanned text = (Spanned) content.getText();
        // The bracketed service-agreement title is eight characters long, brackets included, and
        // the link span must cover all eight.
        int user = text.toString().indexOf("《用户服务协议》");
        ClickableSpan[] userLinks = text.getSpans(user, user + 8, ClickableSpan.class);
        assertEquals(user, text.getSpanStart(userLinks[0]));
        assertEquals(user + 8, text.getSpanEnd(userLinks[0]));
        userLinks[0].onClick(content);
        // The link opens UserArgActivity; below, the intent is replayed into a real screen.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserArgActivity.class.getName(), opened.getComponent().getClassName());

        UserArgActivity screen = Robolectric.buildActivity(UserArgActivity.class, opened).setup().get();
        // The screen shows the title without its brackets and loads agreement detail 1 in its
        // wrapped web view. That view is read through getView so the Robolectric shadow can see
        // the URL.
        assertEquals("用户服务协议", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("返回", ((TextView) screen.findViewById(R.id.tv_back)).getText().toString());
        android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.web_view)).getView();
        assertEquals("https://www.freight-platform.example/api-platform/api/platform_info/detail/1", shadowOf(page).getLastLoadedUrl());
        // The back label finishes the screen.
        screen.findViewById(R.id.tv_back).performClick();
        assertTrue(screen.isFinishing());

        int privacy = text.toString().indexOf("《隐私协议》");
        // The privacy title is six characters long; its link opens the same kind of screen,
        // passing a URL that ends in detail/2.
        text.getSpans(privacy, privacy + 6, ClickableSpan.class)[0].onClick(content);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/platform_info/detail/2"));
    }
}
