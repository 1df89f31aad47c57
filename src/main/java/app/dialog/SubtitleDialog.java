/*
 * Presents a list of downloadable subtitles, lets the user select one and starts its download.
 * newInstance stores the request, the list and a download callback in a SubtitleViewModel held by
 * the activity's ViewModelStore, and onCreateView reads them back from that store, so the fragment
 * carries no arguments of its own. SubtitleAdapter and SubtitleHolder render each SubtitleInfo and
 * share the dialog's selectedSubtitle field. The download button hands that selection to
 * SubtitleDownloader together with a progress dialog. On dismissal, playback resumes when the host
 * is a VideoPlayActivity that asks for it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIdsLarge;
import app.resources.ResourceIds3;
import app.resources.ResourceIds2;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;
import com.lb.library.ActivityStack;
import com.lb.library.CollectionUtils;

import app.common.PathUtil;

import subtitle.SubtitleDownloader;
import subtitle.listener.SubtitleDownloadListener;
import theme.Theme;
import theme.ThemeManager;
import skin.ThemeBackgroundProvider;
import player.PlaybackController;
import app.web.ExternalLinkUtil;

import app.common.ColorUtils;
import app.util.ObjectUtil;
import util.ToastUtil;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SubtitleDialog<T extends BActivity> extends BaseDialogFragment<T> implements View.OnClickListener {
   private SubtitleAdapter adapter;
   private List subtitles;

   /**
    * The selected row, shared by every holder; null until the user taps a row.
    */
   private SubtitleInfo selectedSubtitle;
   private SubtitleRequest request;
   private SubtitleDownloadListener subtitleSource;

   /**
    * Stores its arguments in the activity-scoped view model and returns a new dialog.
    * ViewModelProvider returns the same SubtitleViewModel for the same store and class, which is
    * how onCreateView finds the values. A second call therefore overwrites the values stored by
    * the first.
    */
   public static SubtitleDialog newInstance(BActivity activity, SubtitleRequest subtitleRequest, ArrayList arrayList, SubtitleDownloadListener subtitleDownloadCallback) {
      androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
      SubtitleViewModel subtitleViewModel = (SubtitleViewModel) new androidx.lifecycle.ViewModelProvider(activity.getViewModelStore(), factory).get(SubtitleViewModel.class);
      subtitleViewModel.setRequest(subtitleRequest);
      subtitleViewModel.setSubtitles(arrayList);
      subtitleViewModel.setCallback(subtitleDownloadCallback);

      return new SubtitleDialog<>();
   }

   @Override
   protected final int getWidthOverride(Configuration configuration) {
      return -1;
   }

   @Override
   protected final int getHeightOverride(Configuration configuration) {
      return -1;
   }

   @Override
   public boolean isLightNavigationBar() {
      return true;
   }

   protected boolean shouldApplySystemBarStyle() {
      return true;
   }

   @Override
   public void update() {
      super.update();
   }

   @Override
   protected void applyWindowFlags(WindowManager.LayoutParams layoutParams) {
      // The cutout field exists only from API 28, so the assignment is guarded and older devices
      // skip it; the superclass flags are applied afterwards in both cases.
      if (Build.VERSION.SDK_INT >= 28) {
         layoutParams.layoutInDisplayCutoutMode = 1;
      }

      super.applyWindowFlags(layoutParams);
   }

   @Override
   protected void configureWindow(Dialog dialog, Window window) {
      // Applies system bar colours and their light or translucent states from this dialog's
      // overrides, then, only in full-screen mode, sets fixed system UI visibility and window
      // flags.
      if (shouldApplySystemBarStyle()) {
         ViewUtil.applySystemBars(window, isStatusBarTranslucent(), isLightStatusBar(), isNavigationBarTranslucent(), isLightNavigationBar(), getWindowBackgroundColor());
      }

      if (isFullscreen()) {
         window.getDecorView().setSystemUiVisibility(4098);
         window.setFlags(8, 8);
      }

   }

   public void openLink(Activity activity, String url) {
      ExternalLinkUtil.open(activity, url);
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      // Dismisses this list before showing the progress dialog, which is also passed to
      // SubtitleDownloader with the request, the selected entry and the subtitle directory from
      // PathUtil. Without a selection the list stays open and only a prompt toast appears.
      if (id == ResourceIds2.subtitle_download) {
         if (selectedSubtitle != null) {
            dismiss();
            SubtitleDownloadDialog progressDialog = new SubtitleDownloadDialog(activity, request, selectedSubtitle);
            progressDialog.show();
            SubtitleDownloader.download(activity, request, selectedSubtitle, PathUtil.getSubtitleDir(), progressDialog);

            ToastUtil.show(activity, ResourceIds3.subtitle_downloading);
         } else {
            ToastUtil.show(activity, ResourceIds3.subtitle_select_first);
         }

      } else if (id == ResourceIds2.subtitle_cancel) {
         dismiss();
      }
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      View view = layoutInflater.inflate(ResourceIdsLarge.dialog_subtitle_list, null);

      // Reads back what newInstance stored; the provider returns the same instance for this
      // activity's store.
      androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
      SubtitleViewModel subtitleViewModel = new androidx.lifecycle.ViewModelProvider(activity.getViewModelStore(), factory).get(SubtitleViewModel.class);
      request = subtitleViewModel.getRequest();
      subtitles = subtitleViewModel.getSubtitles();
      subtitleSource = subtitleViewModel.getCallback();

      // The content container takes the theme's background drawable, so the current theme must
      // implement ThemeBackgroundProvider or the cast fails.
      View header = view.findViewById(ResourceIds2.subtitle_content);
      header.setBackground(((ThemeBackgroundProvider) ThemeManager.getInstance().getTheme()).getBackgroundDrawable());

      RecyclerView recyclerView = view.findViewById(ResourceIds2.subtitle_list);
      recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
      recyclerView.setAdapter(this.adapter = new SubtitleAdapter(layoutInflater));
      // With more than five entries, six for example, the container height is capped at
      // UiUtils.getMaxListHeight(); with five or fewer the layout's own height is kept.
      if (this.subtitles.size() > 5) {
         android.view.ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
         layoutParams.height = UiUtils.getMaxListHeight();
         header.setLayoutParams(layoutParams);
      }

      view.findViewById(ResourceIds2.subtitle_cancel).setOnClickListener(this);
      view.findViewById(ResourceIds2.subtitle_download).setOnClickListener(this);

      SubtitleDialog dialog = this;
      // Runs on every dismissal, including the one from the download button, and resumes playback
      // only when the host is a VideoPlayActivity whose shouldResumePlayback() returns true.
      addOnDismissListener((dialogInterface) -> {
         BActivity hostActivity = dialog.activity;
         if (hostActivity instanceof VideoPlayActivity && ((VideoPlayActivity) hostActivity).shouldResumePlayback()) {
            PlaybackController.getInstance().resume();
         }
      });
      return view;
   }

   @Override
   public void onStart() {
      super.onStart();
      // getDialog() or its window can be null, so the layout is applied only when both exist;
      // decor fitting is turned off so the content draws behind the system bars.
      Dialog dialog = getDialog();
      if (dialog != null && dialog.getWindow() != null) {
         Window window = dialog.getWindow();
         window.setLayout(-1, -1);
         window.setGravity(17);
         androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false);
      }

   }

   @Override
   protected Drawable createBackground() {
      return new ColorDrawable(getWindowBackgroundColor());
   }

   /**
    * Carries the dialog's inputs in the activity's ViewModelStore from newInstance to
    * onCreateView; plain fields with no checks.
    */
   public static class SubtitleViewModel extends ViewModel {
      private SubtitleDownloadListener callback;
      private List subtitles;
      private SubtitleRequest request;

      public SubtitleDownloadListener getCallback() {
         return this.callback;
      }

      public List getSubtitles() {
         return this.subtitles;
      }

      public SubtitleRequest getRequest() {
         return this.request;
      }

      public void setCallback(SubtitleDownloadListener subtitleDownloadCallback) {
         this.callback = subtitleDownloadCallback;
      }

      public void setSubtitles(List list) {
         this.subtitles = list;
      }

      public void setRequest(SubtitleRequest subtitleRequest) {
         this.request = subtitleRequest;
      }

   }

   private class SubtitleAdapter extends RecyclerView.Adapter {
      private final LayoutInflater inflater;

      @Override
      public int getItemCount() {
         return CollectionUtils.size(SubtitleDialog.this.subtitles);
      }

      /**
       * Each element is cast to SubtitleInfo, so the list must hold only that type.
       */
      public void bindItem(SubtitleHolder subtitleHolder, int i) {
         subtitleHolder.bind((SubtitleInfo) subtitles.get(i));
      }

      @Override
      public SubtitleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
         return new SubtitleHolder(inflater.inflate(ResourceIdsLarge.item_subtitle, viewGroup, false));
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
         bindItem((SubtitleHolder) viewHolder, i);
      }

      public SubtitleAdapter(LayoutInflater layoutInflater) {
         inflater = layoutInflater;
      }

   }

   private class SubtitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private final ImageView checkView;
      private SubtitleInfo subtitle;
      private final TextView titleView;

      public SubtitleHolder(View view) {
         super(view);
         this.titleView = view.findViewById(ResourceIds2.subtitle_title);
         this.checkView = view.findViewById(ResourceIds2.subtitle_check);

         // The whole row is the tap target; the check tint list is built from the theme's text and
         // accent colours.
         this.itemView.setOnClickListener(this);
         Theme theme = ThemeManager.getInstance().getTheme();
         this.titleView.setTextColor(theme.getTextColor());
         ImageViewCompat.setImageTintList(this.checkView, ColorUtils.createColorStateList(theme.getTextColor(), theme.getAccentColor()));
      }

      /**
       * Joins the title with a suffix made of a space, the language, a comma and the formatted
       * file size, then colours only the suffix with the theme text colour; with a five-character
       * title the span runs from index 5 to 5 plus the suffix length.
       */
      private CharSequence buildLabel(SubtitleInfo info) {
         String title = info.getTitle();
         String size = " " + info.getLanguage() + "," + Formatter.formatFileSize(itemView.getContext(), info.getSize());
         SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title + size);
         Theme theme = ThemeManager.getInstance().getTheme();
         spannableStringBuilder.setSpan(new ForegroundColorSpan(theme.getTextColor()), title.length(), title.length() + size.length(), 33);
         return spannableStringBuilder;
      }

      private void updateCheck() {
         // Marks this row when its entry equals the shared selectedSubtitle according to
         // ObjectUtil.isEqual.
         this.checkView.setSelected(ObjectUtil.isEqual(selectedSubtitle, this.subtitle));
      }

      public void bind(SubtitleInfo info) {
         this.subtitle = info;
         this.titleView.setText(this.buildLabel(info));
         this.updateCheck();
      }

      @Override
      public void onClick(View view) {
         // Tapping the row that is already selected does nothing. Otherwise every row is rebound:
         // the adapter does not override the payload form of onBindViewHolder, so the
         // "updateState" payload still reaches bindItem and updateCheck for each row, clearing the
         // old mark and setting the new one.
         if (!ObjectUtil.isEqual(selectedSubtitle, this.subtitle)) {
            selectedSubtitle = this.subtitle;
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateState");
         }

      }

   }

}
