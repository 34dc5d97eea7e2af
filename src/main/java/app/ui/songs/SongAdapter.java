/*
 * Feeds the SongItem list into RecyclerView rows and routes row actions back to MainActivity: a
 * row tap plays that track, the menu button opens track options, and the play icon and progress
 * ring follow the activity's current song. Rows whose duration is still null start a
 * DurationLoader on the activity's executor, which later posts a DurationTextUpdater to the UI
 * thread. openDetails starts RTDtlsActivity with the song as an extra and schedules
 * PausePlayerTask to pause playback.
 */
package app.ui.songs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SongItem;
import app.util.MediaUtils;

import com.DalneRen.GalaxyS20UltraRingtone.R;
import com.DalneRen.GalaxyS20UltraRingtone.activities.MainActivity;
import com.DalneRen.GalaxyS20UltraRingtone.activities.RTDtlsActivity;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    public final MainActivity activity;
    public ArrayList<SongItem> songs;

    public SongAdapter(MainActivity activity, ArrayList<SongItem> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return songs == null ? 0 : songs.size();
    }

    @Override
    @NonNull
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        SongItem song = songs.get(position);
        holder.nameView.setText(song.title);
        // Shows zero seconds for a song whose duration is null or empty until a background read
        // replaces it.
        holder.timeView.setText(MediaUtils.formatDuration(activity, song.getDurationSeconds()));
        // INVISIBLE rather than GONE keeps the ring's layout space for rows that are not playing.
        holder.progressBar.setVisibility(activity.hasPlayingSong(song) ? View.VISIBLE : View.INVISIBLE);
        holder.progressBar.setProgress(song.currentPosition);
        if (activity.hasPlayingSong(song)) {
            // Only the playing row reflects the activity's playState; every other row gets the
            // stopped icon.
            holder.playButton.setImageResource(activity.getPlayIconRes(activity.playState));
        } else {
            holder.playButton.setImageResource(activity.getPlayIconRes(MainActivity.PLAYER_STATE_STOPPED));
        }
        holder.menuButton.setOnClickListener(v -> {
            // Passes the position captured at bind time, not a lookup at click time.
            activity.showTrackOptions(v, song, position);
        });
        // Only a null duration triggers a background read; items created by loadSongs start at "0"
        // and skip it.
        if (song.durationMs == null) {
            activity.executor.execute(new DurationLoader(this, song, holder.timeView));
        } else {
            holder.timeView.setText(MediaUtils.formatDuration(activity, song.getDurationSeconds()));
        }
    }

    public void openDetails(SongItem songItem) {
        // Pause the player shortly after the details screen is started.
        new Handler().postDelayed(new PausePlayerTask(this.activity), 20L);
        Intent intent = new Intent(activity, RTDtlsActivity.class);
        // SongItem implements Serializable, which lets the whole item travel as an Intent extra.
        intent.putExtra("item", songItem);
        activity.startActivity(intent);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout body;
        public ImageView playButton;
        public CircleProgressbar progressBar;
        public TextView nameView, timeView;
        public ImageView menuButton;

        @SuppressLint("WrongViewCast")
        public SongViewHolder(@NonNull View itemView) {
            super(itemView);

            body = itemView.findViewById(R.id.layoutBody);
            playButton = itemView.findViewById(R.id.btnPlay);
            progressBar = itemView.findViewById(R.id.btnAudioProgress);
            nameView = itemView.findViewById(R.id.tvName);
            timeView = itemView.findViewById(R.id.tvTime);
            menuButton = itemView.findViewById(R.id.btnMenu);
            // The whole row body plays the track; the menu button has its own listener set in
            // onBindViewHolder.
            body.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnMenu) {
                return;
            }
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
            // no longer bound, and that value reaches playTrack unchanged.
            activity.playTrack(getBindingAdapterPosition());
        }
    }
}
