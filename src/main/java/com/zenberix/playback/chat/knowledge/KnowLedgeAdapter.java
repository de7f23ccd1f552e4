/*
 * Lists the knowledge points of a KnowLedgeModel, one row per point, with each row showing its
 * label names joined by "&". The selected point's row plays an SVGA animation and uses a highlight
 * color. Tapping a row asks the OnSeekListener to seek to that point's start time, moves the
 * isSelect flag to the point and redraws every row. selectItem records the selected position seen
 * during binding, and refreshPosition uses it to clear that selection.
 */
package com.zenberix.playback.chat.knowledge;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.opensource.svgaplayer.SVGAImageView;
import com.zenberix.playback.model.KnowLedgeModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.listener.OnSeekListener;
import com.valravia.android.zenberix_basesdk.util.SVGALoader;

public class KnowLedgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final KnowLedgeModel knowLedgeModel;
    private final OnSeekListener onSeekListener;
    /**
     * Position of the last bound row whose point was selected, or -1 before any such row; it is
     * only set during binding and never set back to -1.
     */
    private int selectItem = -1;
    private final Context context;

    public KnowLedgeAdapter(KnowLedgeModel model, Context context, OnSeekListener onSeekListener) {
        knowLedgeModel = model;
        this.onSeekListener = onSeekListener;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wzzb_gt_knowledge_item, parent, false);
        return new KnowLedgeItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KnowLedgeItemHolder) {
            KnowLedgeItemHolder itemHolder = (KnowLedgeItemHolder) holder;
            // Binding only reaches positions below getItemCount, which is 0 when the model or its
            // array is null.
            KnowLedgeModel.PointInfoDTO dto = knowLedgeModel.pointInfoDTOList[position];
            // A null entry returns early, so the recycled row keeps its previous text, colors and
            // click listener.
            if (dto == null) {
                return;
            }
            // Joins label names with "&": labels A, B and C give "A&B&C", and no labels give an
            // empty string.
            int size = dto.labelInfoDTOList != null ? dto.labelInfoDTOList.length : 0;
            StringBuilder stringBuffer = new StringBuilder();
            for (int i = 0; i < size; i++) {
                stringBuffer.append(dto.labelInfoDTOList[i].labelName);
                if (i < size - 1) {
                    stringBuffer.append("&");
                }
            }
            itemHolder.textView.setText(stringBuffer);
            if (dto.isSelect) {
                // Recording the position here is what lets refreshPosition find and clear the
                // current selection.
                selectItem = position;
                SVGALoader.getInstance().loadSVGA(context, "wzzb_know_ledge.svga", itemHolder.svgaImageView);
                itemHolder.svgaImageView.setVisibility(View.VISIBLE);
                itemHolder.textView.setTextColor(Color.parseColor("#ffff5940"));
                Log.d("knowLedgeAdapter", position + "show" + onSeekListener.getCurrentPosition());
            } else {
                itemHolder.textView.setTextColor(Color.parseColor("#ff333333"));
                itemHolder.svgaImageView.setVisibility(View.GONE);
                Log.d("knowLedgeAdapter", position + "hide" + onSeekListener.getCurrentPosition());
            }
            // The handler captures this row's point and joined text. It seeks first, then clears
            // isSelect on every point and sets it on this one, so after the full redraw only this
            // row is highlighted.
            itemHolder.constraintLayout.setOnClickListener(view -> {
                VdsAgent.lambdaOnClick(view);
                onSeekListener.requestSeekTo(dto.startTime, dto.missionPointId, stringBuffer.toString());
                for (int i = 0; i < knowLedgeModel.pointInfoDTOList.length; i++) {
                    knowLedgeModel.pointInfoDTOList[i].isSelect = false;
                }
                dto.isSelect = true;
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof KnowLedgeItemHolder) {
            KnowLedgeItemHolder itemHolder = (KnowLedgeItemHolder) holder;
            // Reloads the animation for rows that come back on screen while still marked visible,
            // without rebinding them.
            if (itemHolder.svgaImageView.getVisibility() == View.VISIBLE) {
                SVGALoader.getInstance().loadSVGA(context, "wzzb_know_ledge.svga", itemHolder.svgaImageView);
            }
        }
    }

    /**
     * Returns false when position equals the recorded selection. Otherwise it clears isSelect on
     * the recorded point, redraws all rows and returns true. The given position is not marked
     * selected, and selectItem keeps its old value until a selected row is bound again.
     */
    public boolean refreshPosition(int position) {
        if (selectItem == position) {
            return false;
        }
        if (selectItem != -1) {
            knowLedgeModel.pointInfoDTOList[selectItem].isSelect = false;
        }
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getItemCount() {
        // Zero when the model or its point array is null.
        return (knowLedgeModel != null && knowLedgeModel.pointInfoDTOList != null) ? knowLedgeModel.pointInfoDTOList.length : 0;
    }


    public static class KnowLedgeItemHolder extends RecyclerView.ViewHolder {
        SVGAImageView svgaImageView;
        TextView textView;
        ConstraintLayout constraintLayout;

        public KnowLedgeItemHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.playback_knowledge_recyclerview_item_text);
            constraintLayout = itemView.findViewById(R.id.playback_knowledge_recyclerview_item);
            svgaImageView = itemView.findViewById(R.id.play_svga);
        }
    }

}
