/*
 * Builds and shows the app's modal dialogs: confirm prompts, a call-or-message chooser, a progress
 * dialog, a 12-hour time picker, a grade-class picker and a course picker. Every dialog uses the
 * R.style.dialog theme and is kept in one of the static Dialog fields. Dismiss handlers act on
 * whatever dialog that field holds when they run, and opening another dialog in the same slot
 * replaces the reference. The time picker is the only instance method, because its inner listener
 * writes this instance's hour, minute and AM/PM strings, which the confirm button later sends to a
 * Handler. The grade-class picker reads and updates the selection flags on the application-wide
 * grade class list.
 */
package com.valritia.productions.gardenworld.maas.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDialog {

    /**
     * Shared slot for the confirm dialogs, the time picker and both list pickers. Each of those
     * methods overwrites it, and their built-in cancel and item handlers dismiss through it.
     */
    public static Dialog dialogDel;
    /**
     * Holds the dialog from callDialog. It is kept apart from dialogDel, so opening a confirm
     * dialog does not replace this reference.
     */
    public static Dialog dialogDel2;
    /**
     * Holds the progress-style dialog from confirmDialog3.
     */
    public static Dialog dialogDel3;

    /**
     * Current picker values for infoDialog. strHour is two digits on the 12-hour clock, strMin is
     * two digits and strDay is AM or PM. TimeOnClickListener updates them, and the confirm button
     * joins them into the result text.
     */
    private String strHour;
    private String strMin;
    private String strDay;

    /**
     * Set by confirmDialog3 to the views inside its dialog, so other code can update the progress
     * and size text while it shows. They keep pointing at the most recent dialog's views.
     */
    public static ProgressBar progressBar1;
    public static TextView tvSize;

    /**
     * Cancel dismisses the dialog, but confirm runs only the caller's listener. That listener must
     * dismiss dialogDel itself if the dialog should close.
     */
    public static void confirmDialog(Context context, String title, String content, View.OnClickListener onclick) {
        dialogDel = new Dialog(context, R.style.dialog);
        dialogDel.setContentView(R.layout.item_dialog_notitlte);
        TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
        tvTitle.setText(title);
        tvContent.setText(content);

        dialogDel.show();
        Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(onclick);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogDel != null && dialogDel.isShowing()) {
                    dialogDel.dismiss();
                }
            }
        });
    }

    /**
     * The caller handles both buttons, so neither button dismisses the dialog on its own.
     */
    public static void confirmDialog(Context context, String title, String content, View.OnClickListener onclick, View.OnClickListener onclick2) {
        dialogDel = new Dialog(context, R.style.dialog);
        dialogDel.setContentView(R.layout.item_dialog_notitlte);
        TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
        tvTitle.setText(title);
        tvContent.setText(content);

        dialogDel.show();
        Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(onclick);
        btnCancel.setOnClickListener(onclick2);
    }

    /**
     * Uses the item_dialog_notitle_2 layout. Both buttons only dismiss the dialog, and nothing is
     * reported back to the caller.
     */
    public static void confirmDialog2(Context context, String title, String content) {
        dialogDel = new Dialog(context, R.style.dialog);
        dialogDel.setContentView(R.layout.item_dialog_notitle_2);
        TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
        tvTitle.setText(title);
        tvContent.setText(content);

        dialogDel.show();
        Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogDel != null && dialogDel.isShowing()) {
                    dialogDel.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogDel != null && dialogDel.isShowing()) {
                    dialogDel.dismiss();
                }
            }
        });
    }

    /**
     * type 1 shows the button row and divider. Any other value hides them with INVISIBLE, which
     * keeps their space, shows the warning text and blocks closing by touching outside.
     */
    public static void confirmDialog3(Context context, String content, final int type, View.OnClickListener onclick) {
        dialogDel3 = new Dialog(context, R.style.dialog);
        // Places the window in the system alert layer instead of the default application window
        // layer.
        dialogDel3.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialogDel3.setContentView(R.layout.item_dialog_notitle_3);
        tvSize = (TextView) dialogDel3.findViewById(R.id.tvSize);
        progressBar1 = (ProgressBar) dialogDel3.findViewById(R.id.progressBar1);
        TextView tvContent = (TextView) dialogDel3.findViewById(R.id.tvContent);
        TextView tvWarn = (TextView) dialogDel3.findViewById(R.id.tvWarn);
        LinearLayout layBtn = (LinearLayout) dialogDel3.findViewById(R.id.layBtn);
        View view1 = (View) dialogDel3.findViewById(R.id.view1);
        tvContent.setText(content);
        if (type == 1) {
            tvWarn.setVisibility(View.GONE);
            layBtn.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
        } else {
            dialogDel3.setCanceledOnTouchOutside(false);
            tvWarn.setVisibility(View.VISIBLE);
            layBtn.setVisibility(View.INVISIBLE);
            view1.setVisibility(View.INVISIBLE);
        }

        dialogDel3.show();
        Button btnConfirm = (Button) dialogDel3.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialogDel3.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(onclick);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog for every type except 0.
                if (type != 0) {
                    if (dialogDel3 != null && dialogDel3.isShowing()) {
                        dialogDel3.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Behaves like the two-listener confirmDialog: same layout, the caller's listeners on both
     * buttons, and no automatic dismiss.
     */
    public static void confirmDialog2(Context context, String title, String content, View.OnClickListener confirmListener, View.OnClickListener cancleListener) {
        dialogDel = new Dialog(context, R.style.dialog);
        dialogDel.setContentView(R.layout.item_dialog_notitlte);
        TextView tvTitle = (TextView) dialogDel.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) dialogDel.findViewById(R.id.tvContent);
        tvTitle.setText(title);
        tvContent.setText(content);

        dialogDel.show();
        Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(confirmListener);
        btnCancel.setOnClickListener(cancleListener);
    }

    /**
     * Delegates with killself set to true.
     */
    public static void JudgeIsLogin(final Context context, View.OnClickListener onclick) {
        JudgeIsLogin(context, onclick, true);
    }

    /**
     * Shows a fixed prompt saying no login information is present and asking whether to log in.
     * onclick goes on the confirm button, and cancel just dismisses, as in the four-argument
     * confirmDialog.
     */
    public static void JudgeIsLogin(final Context context, View.OnClickListener onclick, Boolean killself) {
        String title = "提示";
        String content = "没有您的登录信息，是否要登录？";
        MessageDialog.confirmDialog(context, title, content, onclick);
    }

    /**
     * Both icons run only the caller's listeners; neither click dismisses dialogDel2 here.
     */
    public static void callDialog(Context context, View.OnClickListener onclickPhone, View.OnClickListener onclickMessage) {
        dialogDel2 = new Dialog(context, R.style.dialog);
        dialogDel2.setContentView(R.layout.item_dialog_notitlte_2);
        ImageView ivPhone = (ImageView) dialogDel2.findViewById(R.id.ivPhone);      //打电话
        ImageView ivMessage = (ImageView) dialogDel2.findViewById(R.id.ivMessage);      //发短信
        ivPhone.setOnClickListener(onclickPhone);
        ivMessage.setOnClickListener(onclickMessage);
        dialogDel2.show();
    }

    /**
     * 时间选择
     */
    @SuppressLint("SimpleDateFormat")
    public void infoDialog(final Context context, final Handler handler, final int agr1) {
        // Opens the picker preset to the current time. On confirm it sends handler a Message with
        // arg1 = agr1 and obj such as "PM 02:05"; cancel sends nothing.
        dialogDel = new Dialog(context, R.style.dialog);
        dialogDel.setContentView(R.layout.dialog_times_select);
        // The 24-hour format is read first, only to choose AM or PM. At 14:05 the hour "14" is at
        // least 12, so strDay becomes PM.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date();
        String times01 = formatter.format(curDate);
        strHour = times01.substring(0, 2);
        if (Integer.parseInt(strHour) >= 12) {
            strDay = "PM";
        } else {
            strDay = "AM";
        }
        // The 12-hour format supplies the shown digits: at 14:05 it gives "02:05", so strHour is
        // "02" and strMin is "05". The substring positions depend on the fixed two-digit hh:mm
        // layout.
        formatter = new SimpleDateFormat("hh:mm");
        curDate = new Date();
        String times02 = formatter.format(curDate);
        strHour = times02.substring(0, 2);
        strMin = times02.substring(3, 5);

        // The A and B areas step each field up and down. Each area gets its own
        // TimeOnClickListener bound to this dialog's three text views.
        LinearLayout layDayA = (LinearLayout) dialogDel.findViewById(R.id.layDayA);
        LinearLayout layDayB = (LinearLayout) dialogDel.findViewById(R.id.layDayB);
        LinearLayout layHourA = (LinearLayout) dialogDel.findViewById(R.id.layHourA);
        LinearLayout layHourB = (LinearLayout) dialogDel.findViewById(R.id.layHourB);
        LinearLayout layMinA = (LinearLayout) dialogDel.findViewById(R.id.layMinA);
        LinearLayout layMinB = (LinearLayout) dialogDel.findViewById(R.id.layMinB);

        TextView tvDay = (TextView) dialogDel.findViewById(R.id.tvDay);
        TextView tvHour = (TextView) dialogDel.findViewById(R.id.tvHour);
        TextView tvMin = (TextView) dialogDel.findViewById(R.id.tvMin);
        tvDay.setText(strDay);
        tvHour.setText(strHour);
        tvMin.setText(strMin);

        layDayA.setOnClickListener(new TimeOnClickListener(dialogDel));
        layDayB.setOnClickListener(new TimeOnClickListener(dialogDel));
        layHourA.setOnClickListener(new TimeOnClickListener(dialogDel));
        layHourB.setOnClickListener(new TimeOnClickListener(dialogDel));
        layMinA.setOnClickListener(new TimeOnClickListener(dialogDel));
        layMinB.setOnClickListener(new TimeOnClickListener(dialogDel));

        dialogDel.show();
        Button btnConfirm = (Button) dialogDel.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) dialogDel.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is built from the fields, not read from the views.
                // TimeOnClickListener keeps both in step, so at 14:05 with no changes the text is
                // "PM 02:05".
                Message msg = new Message();
                msg.arg1 = agr1;
                msg.obj = strDay + " " + strHour + ":" + strMin;
                handler.sendMessage(msg);

                if (dialogDel.isShowing()) {
                    dialogDel.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogDel != null && dialogDel.isShowing()) {
                    dialogDel.dismiss();
                }
            }
        });
    }

    /**
     * A non-static inner class, so it can write the enclosing instance's strDay, strHour and
     * strMin. It switches on the clicked view's id to choose which field to change.
     */
    class TimeOnClickListener implements View.OnClickListener {
        private TextView tvDay;
        private TextView tvHour;
        private TextView tvMin;

        public TimeOnClickListener(Dialog currentView) {
            this.tvDay = (TextView) currentView.findViewById(R.id.tvDay);
            this.tvHour = (TextView) currentView.findViewById(R.id.tvHour);
            this.tvMin = (TextView) currentView.findViewById(R.id.tvMin);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layDayA:
                    // layDayA only moves AM to PM and layDayB only moves PM to AM, so pressing the
                    // same one twice does not switch back.
                    if (tvDay.getText().toString().equals("AM")) {
                        tvDay.setText("PM");
                    }
                    strDay = tvDay.getText().toString();
                    break;
                case R.id.layDayB:
                    if (tvDay.getText().toString().equals("PM")) {
                        tvDay.setText("AM");
                    }
                    strDay = tvDay.getText().toString();
                    break;
                case R.id.layHourA:
                    // The hour steps within 0..12 with no wraparound: up stops at 12 and down
                    // stops at 0. The < 9 test runs before adding one, so 8 becomes "09" and 9
                    // becomes "10".
                    if (Integer.parseInt(tvHour.getText().toString()) != 12) {
                        if (Integer.parseInt(tvHour.getText().toString()) < 9) {
                            tvHour.setText("0" + (Integer.parseInt(tvHour.getText().toString()) + 1));
                        } else {
                            tvHour.setText("" + (Integer.parseInt(tvHour.getText().toString()) + 1));
                        }
                        strHour = tvHour.getText().toString();
                    }
                    break;
                case R.id.layHourB:
                    if (Integer.parseInt(tvHour.getText().toString()) != 0) {
                        // The padding test runs before subtracting one, so 10 becomes "09" and 11
                        // becomes "10".
                        if (Integer.parseInt(tvHour.getText().toString()) < 11) {
                            tvHour.setText("0" + (Integer.parseInt(tvHour.getText().toString()) - 1));
                        } else {
                            tvHour.setText("" + (Integer.parseInt(tvHour.getText().toString()) - 1));
                        }
                        strHour = tvHour.getText().toString();
                    }
                    break;
                case R.id.layMinA:
                    // Minutes step within 0..59 with the same padding rule, for example 8 up to
                    // "09" and 10 down to "09". At either limit the click changes nothing.
                    if (Integer.parseInt(tvMin.getText().toString()) != 59) {
                        if (Integer.parseInt(tvMin.getText().toString()) < 9) {
                            tvMin.setText("0" + (Integer.parseInt(tvMin.getText().toString()) + 1));
                        } else {
                            tvMin.setText("" + (Integer.parseInt(tvMin.getText().toString()) + 1));
                        }
                        strMin = tvMin.getText().toString();
                    }
                    break;
                case R.id.layMinB:
                    if (Integer.parseInt(tvMin.getText().toString()) != 0) {
                        if (Integer.parseInt(tvMin.getText().toString()) < 11) {
                            tvMin.setText("0" + (Integer.parseInt(tvMin.getText().toString()) - 1));
                        } else {
                            tvMin.setText("" + (Integer.parseInt(tvMin.getText().toString()) - 1));
                        }
                        strMin = tvMin.getText().toString();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the grade-class list from BaseApplication and makes the clicked entry the current
     * grade class. If the list has more than one entry and none is selected, the first entry is
     * marked before drawing; a list with one entry or none is left as is.
     */
    public static void selectGradeClass(final Context context, DialogInterface.OnDismissListener onDismiss) {
        if (BaseApplication.getInstance().getGradeClassList().size() > 1) {
            boolean isDefaultSelect = false;
            // The loop stops at the first selected entry. The else branch leaves the flag false,
            // so after the loop it is true only if some entry was selected.
            for (GradeClassItem item : BaseApplication.getInstance().getGradeClassList()) {
                if (item.isSelected()) {
                    isDefaultSelect = true;
                    break;
                } else {
                    isDefaultSelect = item.isSelected();
                }
            }
            if (!isDefaultSelect) {
                BaseApplication.getInstance().getGradeClassList().get(0).setSelected(true);
            }
        }

        dialogDel = new Dialog(context, R.style.dialog);
        dialogDel.setContentView(R.layout.item_dialog_notitlte_3);
        ListView lvChilds = (ListView) dialogDel.findViewById(R.id.lvChilds);

        // Rows read the application list directly by position on each bind, so the row count and
        // content follow that list. getItem and getItemId return fixed placeholders.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A recycled row reuses the views stored in its tag, so only new rows inflate the
                // layout.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_childlist_list_item, null);
                    holder.title = (TextView) convertView.findViewById(R.id.list_title);
                    holder.content = (TextView) convertView.findViewById(R.id.list_content);
                    holder.sexImg = (ImageView) convertView.findViewById(R.id.list_image);
                    holder.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Every row shows the same default drawable, passed through
                // ImageTool.transformCircle.
                holder.sexImg.setImageBitmap(ImageTool.transformCircle(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.defaulting)));
                holder.title.setText(BaseApplication.getInstance().getGradeClassList().get(position).getGcName());
                // gcId is bound to the row but hidden; only the name is visible.
                holder.content.setText(BaseApplication.getInstance().getGradeClassList().get(position).getGcId());
                holder.content.setVisibility(View.GONE);

                // The check mark follows each entry's selected flag. INVISIBLE keeps the row
                // layout the same whether or not the mark shows.
                if (BaseApplication.getInstance().getGradeClassList().get(position).isSelected()) {
                    holder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.ivSelected.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return BaseApplication.getInstance().getGradeClassList().size();
            }

            class ViewHolder {
                TextView title;
                TextView content;
                ImageView sexImg;
                ImageView ivSelected;
            }
        };
        lvChilds.setAdapter(adapter);
        lvChilds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the clicked entry as the current grade class, then clears every other
                // flag so exactly one entry stays selected. For example, clicking position 2 of 3
                // leaves only index 2 true.
                BaseApplication.getInstance().setGradeClass(BaseApplication.getInstance().getGradeClassList().get(position));
                for (int i = 0; i < BaseApplication.getInstance().getGradeClassList().size(); i++) {
                    if (i == position) {
                        BaseApplication.getInstance().getGradeClassList().get(i).setSelected(true);
                    } else {
                        BaseApplication.getInstance().getGradeClassList().get(i).setSelected(false);
                    }
                }
                // Dismissing fires the caller's onDismiss listener set below, so that listener
                // sees the updated selection. Closing without a click fires it as well.
                dialogDel.dismiss();
            }
        });

        dialogDel.setOnDismissListener(onDismiss);
        dialogDel.show();
    }

    /**
     * Item clicks go only to the caller's listener, which receives the row position. This method
     * does not close the dialog when a row is clicked.
     */
    public static void selectCourse(final Context context, final ImageLoader imageLoader, final DisplayImageOptions options, final BindList courses, AdapterView.OnItemClickListener onItemClickListener) {
        dialogDel = new Dialog(context, R.style.dialog);
        dialogDel.setContentView(R.layout.item_dialog_notitlte_4);
        ListView lvCourse = (ListView) dialogDel.findViewById(R.id.lvCourse);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_lesson, null);
                    holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
                    holder.tvClassname = (TextView) convertView.findViewById(R.id.tvClassname);
                    holder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Each row reads the course_name, course_note and img keys. The image URL is
                // PssUrlConstants.DOWNLOAD_IMG followed by the img value, loaded with the caller's
                // ImageLoader and options.
                BindItem bindItem = courses.get(position);
                // Prefixing "" turns the value into text, so a missing key shows as "null".
                holder.tvClassname.setText("" + bindItem.get("course_name"));
                holder.tvNote.setText("课程描述:" + bindItem.get("course_note"));
                imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + bindItem.get("img"), holder.ivImg, options);
                return convertView;
            }

            class ViewHolder {
                ImageView ivImg;
                TextView tvClassname;
                TextView tvNote;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // A null course list gives an empty list instead of throwing.
                return (courses == null) ? 0 : courses.size();
            }
        };
        lvCourse.setAdapter(adapter);
        lvCourse.setOnItemClickListener(onItemClickListener);

        dialogDel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDel.dismiss();
            }
        });
        dialogDel.show();
    }
}
