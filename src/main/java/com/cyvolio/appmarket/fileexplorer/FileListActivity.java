/*
 * Shows a one-level file browser rooted at a path passed in the launch intent. onCreate reads the
 * extras, initViews wires up the list and buttons, and then reload lists the root. Tapping a
 * folder calls openDirectory, which replaces the shared files array that the adapter reads and
 * updates the path line. Back walks up through parent directories until it reaches the root, then
 * closes with a slide-out animation. The title is set only on reload, so it keeps the fixed title
 * or the root's name while the user browses deeper.
 */
package com.cyvolio.appmarket.fileexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.util.CommonUtil;

import java.io.File;
import java.io.FileFilter;

public class FileListActivity extends Activity {

  private static String TAG = "FileExplorerView";

  /**
   * Entries on screen, shared with the adapter and the item listener. It stays null until a root
   * is listed, and is null again whenever listFiles fails.
   */
  File[] files;
  LayoutInflater inflater;
  /**
   * Built during field setup, before onCreate. This works because the adapter reads files and
   * inflater only when the list asks for rows.
   */
  private FileListAdapter adapter = new FileListAdapter(this);
  private ListView listView;
  private String rootDir;
  private boolean hasRootDir = false;
  private File rootFile;
  private File currentFile;
  private String fixedTitle;
  private FileFilter fileFilter;
  private TextView titleView;
  private TextView pathView = null;
  private Button backButton;
  private View rootBar = null;

  private void initViews() {
    findViewById(R.id.btn_title_back).setOnClickListener(new BackClickListener(this));

    titleView = (TextView) findViewById(R.id.title);
    

    listView = (ListView) findViewById(R.id.list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new ItemClickListener(this));

    backButton = (Button) findViewById(R.id.title_back_btn);
    backButton.setVisibility(View.GONE);


    pathView = (TextView) findViewById(R.id.title_path);

    rootBar = findViewById(R.id.backBar);
    // The back bar shows only when a root extra was given; otherwise it keeps the visibility set
    // in the layout.
    if (hasRootDir) {
      rootBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * From an Activity the screen slides in; from another Context (the uninstall dialog's receiver)
   * it starts in a task of its own.
   */
  public static void start(Context context, String rootDir, String fixedTitle) {
    Intent intent = new Intent();
    intent.setClass(context, FileListActivity.class);
    intent.putExtra("INTENT_NAME_ROOT_DIR", rootDir);
    intent.putExtra("INTENT_NAME_FIXED_TITLE", fixedTitle);
    if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    if (context instanceof Activity) ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left);
  }

  private void setRootFile(File rootDir) {
    this.rootFile = rootDir;
  }

  private void reload() {
    // Without a root extra this does nothing, which leaves files null and the list empty.
    if (rootFile != null) {

      if (rootFile.isDirectory()) {
        files = rootFile.listFiles(fileFilter);
      } else {
        files = new File[] {
          rootFile
        };
      }

      this.currentFile = rootFile;
      adapter.notifyDataSetChanged();
      updateTitle();
      updatePath();
    }
  }

  final void openDirectory(File dir) {
    // Set before listing, so back navigation starts from this folder.
    this.currentFile = dir;
    files = dir.listFiles(fileFilter);
    adapter.notifyDataSetChanged();
    updatePath();
  }

  private void updateTitle() {
    String title = "";
    if (fixedTitle != null && fixedTitle.length() > 0) {
      title = fixedTitle;
    } else if (currentFile != null) {
      title = currentFile.getName();
    }

    titleView.setText(title);
  }

  private void updatePath() {
    if (currentFile != null) {
      String path = currentFile.getAbsolutePath();
      CommonUtil.log(TAG, "path = " + path);
      pathView.setText(path);
    }
  }

  @Override
  public void finish() {
    super.finish();
  }

  /**
   * Without a root extra nothing was listed and back just closes. Comparing absolute paths means
   * two File objects built differently still match at the root.
   */
  @Override
  public void onBackPressed() {
    // Both paths are compared in absolute form. For example, with root "/x/root" and current
    // "/x/root/img", back goes up once to "/x/root", and a second back closes the screen.
    if (currentFile == null || currentFile.getAbsolutePath().equals(
        rootFile.getAbsolutePath())) {
      finish();
      overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
    } else {
      File parent = currentFile.getParentFile();
      if (parent != null && parent.isDirectory()) {
        openDirectory(parent);
      } else {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_file_list);
    
    inflater = getLayoutInflater();
    rootDir = getIntent().getStringExtra("INTENT_NAME_ROOT_DIR");
    if (rootDir != null && rootDir.length() > 0) {
      hasRootDir = true;
      setRootFile(new File(rootDir));
    }
    fixedTitle = getIntent().getStringExtra("INTENT_NAME_FIXED_TITLE");
    initViews();
    reload();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
