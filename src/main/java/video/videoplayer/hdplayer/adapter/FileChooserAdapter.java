/*
 * Runs a simple file browser in a RecyclerView over a listing that FileUtils.listFiles builds and
 * filters by extension. Clicking the up-folder row or a directory row replaces the listing in
 * place with that directory's contents and clears any selection. Clicking a file row stores its
 * full path as the selection and redraws every row, so only the row whose path matches is
 * highlighted. getSelectedPath hands the chosen path to the caller.
 */
package video.videoplayer.hdplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.adapter.holder.FileChooserViewHolder;
import video.videoplayer.hdplayer.model.FileChooserModel;
import video.videoplayer.hdplayer.util.FileTypes;
import video.videoplayer.hdplayer.util.FileUtils;

public class FileChooserAdapter extends RecyclerView.Adapter<FileChooserViewHolder> {
    /**
     * The listing on screen, which the click handlers clear and refill in place rather than
     * replace with a new list.
     */
    private List<FileChooserModel> fileModels = new ArrayList<>();
    /**
     * Null until a file row is clicked, and reset to null each time the listing changes directory.
     */
    private String selectedPath;
    private List<String> extensions;

    public FileChooserAdapter(File path, List<String> extensions) {
        this.extensions = extensions;
        fileModels = FileUtils.listFiles(path, this.extensions);
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    @Override
    public int getItemCount() {
        return fileModels.size();
    }

    @Override
    public void onBindViewHolder(FileChooserViewHolder viewHolder, int i) {
        FileChooserModel fileModel = fileModels.get(i);

        viewHolder.tvTitle.setText(fileModel.getDisplayName());
        // Title defaults are reset on every bind because holders are reused; the up-folder branch
        // below then narrows the title to a single line.
        viewHolder.tvTitle.setTextColor(0xFF222222);
        viewHolder.tvTitle.setMaxLines(Integer.MAX_VALUE);
        viewHolder.tvTitle.setSingleLine(false);

        if (fileModel.isUpFolder()) {
            viewHolder.tvTitle.setMaxLines(1);
            viewHolder.tvTitle.setSingleLine(true);
            viewHolder.ivIcon.setImageResource(R.drawable.ico_explorer_upfolder);
            viewHolder.tvTitle.setTextColor(0xFF2196F3);
            viewHolder.itemView.setOnClickListener(v -> {
                selectedPath = null;
                fileModels.clear();
                // The parent directory is the full path with its last "/" and everything after it
                // dropped, so "/a/b/c" lists "/a/b".
                int pos = fileModel.getFullPath().lastIndexOf("/");
                String dirPath = fileModel.getFullPath().substring(0, pos);
                fileModels.addAll(FileUtils.listFiles(new File(dirPath), extensions));
                notifyDataSetChanged();
            });
        } else if (fileModel.isDir()) {
            viewHolder.ivIcon.setImageResource(R.drawable.ico_explorer_folder);
            viewHolder.itemView.setOnClickListener(v -> {
                selectedPath = null;
                fileModels.clear();
                fileModels.addAll(FileUtils.listFiles(new File(fileModel.getFullPath()), extensions));
                notifyDataSetChanged();
            });
        } else if (fileModel.isFile()) {
            String extension = FileTypes.getFileExtension(fileModel.getDisplayName());

            // The extension is compared case-insensitively, so "SO", "so", "Zip" and "zip" all get
            // the codec drawable, and any other file gets the sub drawable.
            if (extension.equalsIgnoreCase("so") || extension.equalsIgnoreCase("zip")) {
                viewHolder.ivIcon.setImageResource(R.drawable.ico_explorer_codec);
            } else {
                viewHolder.ivIcon.setImageResource(R.drawable.ico_explorer_sub);
            }

            viewHolder.itemView.setOnClickListener(v -> {
                selectedPath = fileModel.getFullPath();
                // Every row is redrawn, not just this one, so the row that held the previous
                // selection loses its highlight.
                notifyDataSetChanged();
            });
        }

        // The match ignores case, and the white else-branch clears a highlight a reused holder may
        // carry from another path.
        if (selectedPath != null && fileModel.getFullPath().equalsIgnoreCase(selectedPath)) {
            viewHolder.itemView.setBackgroundColor(0xFFCACACA);
        } else {
            viewHolder.itemView.setBackgroundColor(0xFFFFFFFF);
        }
    }

    @Override
    public FileChooserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FileChooserViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_file_chooser_row, viewGroup, false));
    }
}
