/*
 * Lets the user pick knowledge labels from a grid and start a keyword search. QueryLabel posts a
 * query for InformationLabel rows whose TAG equals the intent's tag and replaces
 * knowledgeLabelArray with the result, which the grid adapter renders. Tapping a cell toggles that
 * label's id in labelList and recolours it. The search button joins the selected ids and opens
 * KnowledgeSearchListActivity at page 0 with 10 rows per page and the same tag.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.SqlQuery;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class KnowledgesearchActivity extends BaseActivity {
    private GridView labelGridView;
    /**
     * Label objects with name and id keys. The whole array is replaced when the query succeeds,
     * and the adapter reads it by index.
     */
    private JSONArray knowledgeLabelArray = new JSONArray();
    private KnowledgeLabelAdapter labelAdapter = new KnowledgeLabelAdapter();
    /**
     * Ids of the selected labels, in the order they were picked. getView also checks it so a
     * recycled cell shows the right selection colour.
     */
    private List<String> labelList = new ArrayList<String>();
    private AutoCompleteTextView keyword;
    private LinearLayout layNewmail ;

    private String tag ;

    /**
     * tvLabelId holds each label's id inside the cell, so the click handler can read the id back
     * from the clicked view.
     */
    private class ViewHolder {
        TextView tvLabel;
        TextView tvLabelId;
    }

    public KnowledgesearchActivity() {
        super(R.layout.activity_knowledgesearch);
    }

    @Override
    protected void initViews() {

        // tag must be set before QueryLabel runs at the end of this method, because the label
        // query filters on it.
        this.tag = this.getIntent().getStringExtra("tag") ;
        keyword = (AutoCompleteTextView) this.findViewById(R.id.atvSearch);
        keyword.setHint("今天想了解什么知识");

        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        layNewmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every id gets a trailing comma, so selecting "3" then "7" gives "3,7,", and no
                // selection gives an empty string.
                String labelIds = "" ;
                for (String labelId : labelList) {
                    labelIds += labelId + "," ;
                }

                Intent intent = new Intent(KnowledgesearchActivity.this, KnowledgeSearchListActivity.class) ;

                intent.putExtra("labelIds", labelIds) ;
                // The keyword is passed untrimmed.
                intent.putExtra("title", keyword.getText().toString()) ;
                // Paging values go as strings because the list activity reads them with
                // getStringExtra and parseInt.
                intent.putExtra("startpage", "0") ;
                intent.putExtra("count", "10") ;
                intent.putExtra("tag", tag) ;

                KnowledgesearchActivity.this.startActivity(intent);
            }
        });

        labelGridView = (GridView) this.findViewById(R.id.gvSearchLabel);
        labelGridView.setAdapter(labelAdapter);
        labelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // toggle the label's selection
                TextView tvlabelId = (TextView) view.findViewById(R.id.tvLabelId);
                TextView tv = (TextView) view.findViewById(R.id.tvLabel);
                // Ids are compared as strings. remove(Object) drops the one matching entry.
                if (labelList.contains(tvlabelId.getText().toString())) {
                    tv.setBackgroundResource(R.drawable.bt_public_normal);
                    labelList.remove(tvlabelId.getText().toString());
                } else {
                    tv.setBackgroundResource(R.drawable.orange_bg);
                    labelList.add(tvlabelId.getText().toString());
                }
            }
        });
        QueryLabel();
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 when the
     * drawable is not opaque and RGB_565 when it is. A drawable with no intrinsic size reports -1,
     * and createBitmap rejects that width.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private class KnowledgeLabelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The grid has one cell per label object in knowledgeLabelArray.
            return knowledgeLabelArray.size();
        }

        @Override
        public Object getItem(int position) {
            return knowledgeLabelArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {

                convertView = View.inflate(KnowledgesearchActivity.this, R.layout.grid_item_knowledgelabel, null);
                holder = new ViewHolder();

                holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                holder.tvLabelId = (TextView) convertView.findViewById(R.id.tvLabelId);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject obj = knowledgeLabelArray.getJSONObject(position);
            // Each label object must have name and id keys, because toString on a missing value
            // throws.
            holder.tvLabel.setText(obj.get("name").toString());
            holder.tvLabelId.setText(obj.get("id").toString());
            // The background is chosen from labelList on every bind, so selection colours survive
            // cell recycling.
            holder.tvLabel.setBackgroundResource(labelList.contains(obj.get("id").toString())
                    ? R.drawable.orange_bg : R.drawable.bt_public_normal);

            return convertView;
        }
    }

    /**
     * Builds a query for table InformationLabel with the condition TAG = tag and sends it as JSON
     * in the searchcontent parameter.
     */
    private void QueryLabel() {
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(final PssGenericResponse data) {
                if (data != null && data.getConcreteDataObject() != null) {
                    knowledgeLabelArray = (JSONArray) data.getConcreteDataObject();
                }
                // The grid is refreshed even when the response is null, in which case it keeps
                // showing the previous array.
                labelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(final String error, final String message) {
                // On failure the message from the server handler is shown as a toast, and the grid
                // is left unchanged.
                CommonTools.showShortToast(KnowledgesearchActivity.this, message);
            }
        };
        SqlQuery query = new SqlQuery() ;
        SqlConds conds = new SqlConds() ;
        conds.add("TAG", tag) ;
        query.addCond(conds);
        query.setTable("InformationLabel");

        RequestParams params = new RequestParams();
        params.add("searchcontent", query.toJsonString());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.KNOWLEDGELABEL, params, responseHandler);
    }

    public void onBackBtn(View v) {
        this.finish();
    }

}
