/*
 * A server-defined alert that Jackson reads from JSON and that shows itself on an activity as a
 * toast, a notification or a dialog. Fields missing from the JSON keep their defaults, and unknown
 * JSON fields are ignored. A blocking alert ends the process once it is shown, or when its dialog
 * is dismissed through a button.
 */
package fr.quavero.api.appalerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.quavero.api.R;
import fr.quavero.api.notification.QuaveroNotificationBuilder;
import fr.quavero.api.utils.IntentUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppAlert {
  public static String ALERT_TYPE_DIALOG = "dialog";
  public static String ALERT_TYPE_TOAST = "toast";
  public static String ALERT_TYPE_NOTIFICATION = "notification";

  /**
   * Absent in the JSON, the alert is a dialog; any value that is neither toast nor notification
   * also ends in the dialog branch.
   */
  @JsonProperty
  private String type = ALERT_TYPE_DIALOG;
  @JsonProperty
  private String title;
  @JsonProperty
  private String message;
  @JsonProperty
  private String link;
  @JsonProperty
  private boolean isBlocking;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public boolean isBlocking() {
    return isBlocking;
  }

  public void setBlocking(boolean isBlocking) {
    this.isBlocking = isBlocking;
  }

  /**
   * A blocking notification calls System.exit right after posting. Title, message and link each
   * apply only when non-empty, and the link becomes a view intent.
   */
  public void show(final Activity activity) {
    // A blocking toast is shown as a dialog so its message is seen before the process ends.
    if (TextUtils.equals(getType(), ALERT_TYPE_TOAST) && !isBlocking()) {
      Toast.makeText(activity, getMessage(), Toast.LENGTH_LONG).show();
    } else if (TextUtils.equals(getType(), ALERT_TYPE_NOTIFICATION)) {
      QuaveroNotificationBuilder builder = new QuaveroNotificationBuilder(activity);
      if (!TextUtils.isEmpty(getTitle())) {
        builder.setContentTitle(getTitle());
      }
      if (!TextUtils.isEmpty(getMessage())) {
        builder.setContentText(getMessage());
      }
      if (!TextUtils.isEmpty(getLink())) {
        builder.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getLink())));
      }
      builder.show();
      if (isBlocking()) {
        System.exit(0);
      }
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      if (!TextUtils.isEmpty(getTitle())) {
        builder.setTitle(getTitle());
      }
      if (!TextUtils.isEmpty(getMessage())) {
        builder.setMessage(getMessage());
      }
      builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int itemIndex) {
          if (!TextUtils.isEmpty(getLink())) {
            IntentUtils.view(activity, getLink());
          }
          if (isBlocking()) {
            System.exit(0);
          }
        }
      });
      // A blocking dialog can't be dismissed with back or an outside tap, so one of its buttons
      // must be pressed, and both buttons exit.
      builder.setCancelable(isBlocking() ? false : true);
      if (!TextUtils.isEmpty(getLink())) {
        // The Cancel button exists only when there is a link, giving a way to decline opening it.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (isBlocking()) {
              System.exit(0);
            }
          }
        });
      }
      builder.show();
    }
  }
}
