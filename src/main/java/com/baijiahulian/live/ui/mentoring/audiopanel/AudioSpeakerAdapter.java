/*
 * Binds each presenter row to a list item: a circle-cropped avatar, the name, a live volume meter
 * or a mic icon, a pen mark and a stage mark. Rows are read from the presenter on every bind, and
 * the adapter shows zero rows while it has no presenter. Each audio-on bind opens a volume
 * subscription and stores it on both the view holder and the item, so whichever is bound next can
 * dispose it.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.mentoring.widget.VolumeChangeView;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.utils.LPRxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

class AudioSpeakerAdapter extends RecyclerView.Adapter<AudioSpeakerAdapter.SpeakersViewHolder> {
    private AudioPanelContract.Presenter presenter;
    private Context context;

    public AudioSpeakerAdapter(Context context, AudioPanelContract.Presenter presenter) {
        // May be null when the fragment builds the adapter before its presenter is set;
        // setPresenter supplies it later.
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public SpeakersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mentoring_speakers, parent, false);
        return new SpeakersViewHolder(view);
    }

    public void setPresenter(AudioPanelContract.Presenter presenter) {
        this.presenter = presenter;
    }


    public AudioPanelContract.Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void onBindViewHolder(SpeakersViewHolder holder, int position) {
        AudioSpeakerItem speakerItem = presenter.getAudioSpeaker(position);
        Glide.with(context).asDrawable().load(speakerItem.avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.speakersImage);
        holder.speakersText.setText(speakerItem.name);
        // The name color is read from SkinManager on each bind, so a redrawn row follows the
        // active skin.
        holder.speakersText.setTextColor(SkinManager.getInstance().getColor(R.color.live_sk_msg_sender_test_color));
        // Disposes the item's and the row's previous volume subscriptions before a new one may be made. Rebinding
        // the same item therefore never stacks subscriptions, and a row whose audio went off stops
        // receiving volume.
        LPRxUtils.dispose(holder.disposableOfVolumeChange);
        LPRxUtils.dispose(speakerItem.disposableOfVolumeChange);
        if (speakerItem.isAudioOn) {
            holder.getSpeakersValue.setVisibility(View.VISIBLE);
            // Each visibility change on the meter and on the audio container is repeated to
            // VdsAgent with the same value.
            VdsAgent.onSetViewVisibility(holder.getSpeakersValue, View.VISIBLE);
            holder.speakersMicStatus.setVisibility(View.GONE);
            // Shows the item's stored volume at once, before the first value arrives from the
            // stream.
            holder.getSpeakersValue.notifyVolumeChange(speakerItem.volume);
            // The same Disposable is kept on the holder, for when this view is reused for another
            // row, and on the item, for when the item is bound into another view.
            holder.disposableOfVolumeChange = speakerItem.disposableOfVolumeChange = presenter
                    .getFlowableOfUserVolumeChange(speakerItem.userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        holder.getSpeakersValue.notifyVolumeChange(integer);
                    });
        } else {
            holder.getSpeakersValue.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.getSpeakersValue, View.GONE);
            holder.speakersMicStatus.setVisibility(View.VISIBLE);
        }
        // The pen mark follows isOpenDrawBoard, which the presenter's brush handler sets.
        if (speakerItem.isOpenDrawBoard) {
            holder.penImage.setVisibility(View.VISIBLE);
        } else {
            holder.penImage.setVisibility(View.GONE);
        }
        // A row on stage shows the stage icon in place of the whole audio area, whatever its audio
        // state.
        if (speakerItem.isStageOn) {
            holder.speakersStage.setVisibility(View.VISIBLE);
            holder.audioContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.audioContainer, View.GONE);
        } else {
            holder.speakersStage.setVisibility(View.GONE);
            holder.audioContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.audioContainer, View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        // Reports zero rows until a presenter is set, so onBindViewHolder never runs without one.
        return null == presenter ? 0 : presenter.getAudioSpeakerCount();
    }

    static class SpeakersViewHolder extends RecyclerView.ViewHolder {
        ImageView speakersImage, speakersStage, speakersMicStatus, penImage;
        TextView speakersText;
        VolumeChangeView getSpeakersValue;
        LinearLayout audioContainer;
        /**
         * Volume subscription of the row currently bound to this view; it is disposed at the next
         * bind.
         */
        Disposable disposableOfVolumeChange;

        public SpeakersViewHolder(View itemView) {
            super(itemView);
            speakersImage = itemView.findViewById(R.id.item_mentoring_speakers_image);
            speakersText = itemView.findViewById(R.id.item_mentoring_speakers_name);
            getSpeakersValue = itemView.findViewById(R.id.item_mentoring_speakers_audio);
            speakersMicStatus = itemView.findViewById(R.id.item_mentoring_speakers_audio_image);
            speakersStage = itemView.findViewById(R.id.item_mentoring_speakers_stage_image);
            penImage = itemView.findViewById(R.id.item_mentoring_draw_board_pen_image);
            audioContainer = itemView.findViewById(R.id.item_mentoring_speakers_audio_container);
        }
    }
}
