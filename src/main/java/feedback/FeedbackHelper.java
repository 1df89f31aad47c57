package feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import info.AppInfo;
import utils.Callbacks;

/**
 * Collects a feedback message (type, text, screenshots, app and device facts) and hands it to
 * the user's mail app through the system share sheet; the picker and the send come back through
 * the activity's onActivityResult.
 */
public class FeedbackHelper {

    public static final int REQUEST_PICK_IMAGE = 3101;
    public static final int REQUEST_SEND = 3102;

    private final Activity activity;
    private final ArrayList<Uri> images = new ArrayList<>();
    private String appName = "";
    private String versionName = "";
    private String subject = "";
    private AppInfo appInfo;
    private String type;
    private String subType;
    private String content = "";

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    public FeedbackHelper setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackHelper setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public FeedbackHelper setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public FeedbackHelper setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public List<Uri> getImages() {
        return images;
    }

    /**
     * Opens the system picker for one image.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Takes the picker's answer: true when the result was the picker's, and a picked image goes
     * to the callback.
     */
    public boolean handlePickResult(int requestCode, int resultCode, Intent data, Callbacks.Callback callback) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && callback != null) {
            callback.onResult(data.getData());
        }
        return true;
    }

    /**
     * The message body: the user's text, then type, app and device facts.
     */
    public String buildBody() {
        StringBuilder body = new StringBuilder(content);
        body.append("\n\n");
        if (type != null) {
            body.append("Type: ").append(type);
            if (subType != null) {
                body.append(" / ").append(subType);
            }
            body.append('\n');
        }
        body.append("App: ").append(appName).append(' ').append(versionName).append('\n');
        if (appInfo != null) {
            body.append(appInfo).append('\n');
        }
        return body.toString();
    }

    /**
     * Hands the message with its screenshots to a mail app chosen by the user.
     */
    public void send() {
        Intent intent = new Intent(images.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(images.isEmpty() ? "message/rfc822" : "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, buildBody());
        if (!images.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(images));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivityForResult(Intent.createChooser(intent, subject), REQUEST_SEND);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * True when the result is the mail app's (mail apps give no reliable result code).
     */
    public boolean handleSendResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_SEND;
    }
}
