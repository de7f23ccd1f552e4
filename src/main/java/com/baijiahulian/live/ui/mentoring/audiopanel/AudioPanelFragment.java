/*
 * Hosts the audio panel screen: a RecyclerView whose adapter reads its rows from the presenter,
 * and a user count label. The presenter may arrive before or after the view is built, so initView
 * and setPresenter each hand it to the adapter, whichever runs second. Position notifications from
 * the presenter go straight to the adapter, so they must match changes the presenter has already
 * made to its own list.
 */
package com.baijiahulian.live.ui.mentoring.audiopanel;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.live.ui.R;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager;

public class AudioPanelFragment extends BaseFragment implements AudioPanelContract.View {
    private RecyclerView recyclerView;
    AudioSpeakerAdapter speakersAdapter;
    private AudioPanelContract.Presenter presenter;
    private LinearLayout itemContainer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mentoring_other_audio;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_mentoring_other_audio_recycler_view);
        // presenter is still null here when setPresenter has not run yet; the adapter then reports
        // zero rows until it gets one.
        speakersAdapter = new AudioSpeakerAdapter(getContext(), presenter);
        itemContainer = (LinearLayout) view.findViewById(R.id.fragment_mentoring_item_container);
        recyclerView.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        recyclerView.setAdapter(speakersAdapter);
    }

    @Override
    public void setPresenter(AudioPanelContract.Presenter presenter) {
        this.presenter = presenter;
        setBasePresenter(presenter);
        // Fills in the adapter only when it already exists and has no presenter, which covers a
        // view built before the presenter was set.
        if (null != speakersAdapter && speakersAdapter.getPresenter() == null) {
            speakersAdapter.setPresenter(presenter);
        }
    }

    @Override
    public void notifySpeakerAdd(int position) {
        speakersAdapter.notifyItemInserted(position);
    }

    @Override
    public void notifySpeakerChange(int position) {
        speakersAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifySpeakerRemove(int position) {
        speakersAdapter.notifyItemRemoved(position);
    }


    @Override
    public void notifyUserCountChange(int userCount) {
        // Shows the count inside a fixed Chinese sentence.
        $.id(R.id.fragment_mentoring_user_count).text("- 当前还有" + userCount + "人一起互动 -");
    }

    /**
     * Ignored until a presenter has been set.
     */
    public void setSpeakersIsStage(boolean ison, String userId) {
        if (null != presenter) {
            presenter.setSpeakersStage(ison, userId);
        }
    }
}
