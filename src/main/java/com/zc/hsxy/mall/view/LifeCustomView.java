/*
 * Shows one titled section of product cells in a non-scrolling grid, filled from a JSON array,
 * with its look, cell template and click targets chosen by a section kind. Construction inflates
 * the section layout and installs one adapter. That adapter's getView, like itemClick and
 * getItemGoodsIconHeight, switches on the kind, so setType should come before data is rendered.
 * setType also styles the grid and wires the "more" link, while setDataList swaps the array,
 * clears the cached row heights and asks the adapter to redraw. For the takeaway kind, getView
 * measures each grid row's longest name once per data set and gives every name in that row the
 * same height, so the cells of a row line up.
 */
package com.zc.hsxy.mall.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.SharedPreferenceHandler;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.GoodsRecommendMoreActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCustomView extends LinearLayout {

    /**
     * Grid holding the cells; updateStatus changes its columns, spacing and layout params per
     * kind, and the takeaway binding reads its column width and column count to size names.
     */
    private StaticGridView gridView;

    /**
     * Current items, held by reference; null until the first setDataList call, and while null the
     * adapter reports zero cells.
     */
    private JSONArray mDataList;

    private Context mContext;

    /**
     * Section kind read by every switch in this class; it stays null until setType is called.
     */
    private LifeCustomViewType type;

    private TextView titleTV;

    private TextView moreTV;

    /**
     * Root of the inflated section layout; the title, the more link and the head view are all
     * looked up under its ll_title_view child.
     */
    private View mViewGroup;

    /**
     * Kept so both setDataList overloads can ask the grid to redraw.
     */
    private ContentAdapter mContentAdapter;


    /**
     * Measured name height for each grid row of the takeaway kind, indexed by row number; filled
     * by the first getView after it is emptied, and emptied by each setDataList call so that a new
     * data set is measured again.
     */
    List<Integer> heights = new ArrayList<>(0);


    public LifeCustomView(Context context) {
        super(context);
        initView(context);
    }

    public LifeCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }



    /**
     * Stores the kind and applies its styling at once; calling it again with another kind adds
     * that kind's grid settings on top of the earlier ones rather than resetting them.
     */
    public void setType(LifeCustomViewType type) {
        this.type = type;
        updateStatus();
    }

    /**
     * True hides the head view above the title and false shows it; the cultural kind hides it in
     * updateStatus, so a later call here overrides that choice.
     */
    public void setHeadViewStatus(boolean isCanCel) {
        mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.head_view).setVisibility(isCanCel ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the title text, grid layout and more-link target for the current kind; stores matches
     * no case and keeps the layout's defaults.
     */
    private void updateStatus() {
        switch (type) {
            //文化创意
            case cultural:
                titleTV.setText(R.string.good_selection);
                mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.head_view).setVisibility(View.GONE);
                moreTV.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        intent.putExtra("title", titleTV.getText().toString());
                        // The cultural and takeaway links open the same activity and differ only
                        // in showType, 2 here and 1 for takeaway, plus the title text.
                        intent.putExtra("showType", 2);
                        mContext.startActivity(intent);
                    }
                });
                break;
            //外卖速递
            case takeaway:
                titleTV.setText(R.string.single_recommendation);
                gridView.setHorizontalSpacing(Utils.dipToPixels(mContext, 3));
                moreTV.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        intent.putExtra("title", titleTV.getText().toString());
                        intent.putExtra("showType", 1);
                        mContext.startActivity(intent);
                    }
                });
                break;
            //团购
            case easy:
                titleTV.setText(R.string.group_buy);
                // These new params replace whatever the grid had, so any margins or sizes from the
                // layout file are dropped for the group buy kind.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(Utils.dipToPixels(mContext, 13), 0, Utils.dipToPixels(mContext, 13), Utils.dipToPixels(mContext, 10));
                gridView.setLayoutParams(params);
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(Utils.dipToPixels(mContext, 17));
                moreTV.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        mContext.startActivity(new Intent(mContext, GroupBuyListActivity.class));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds the view tree once per construction: inflates the section layout, caches the title,
     * more link and grid, and installs the adapter. Nothing here reads the kind, which is why it
     * can run before setType.
     */
    private void initView(Context context){
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the root element's own layout attributes are not applied;
        // addView then gives it this LinearLayout's default params.
        mViewGroup = inflater.inflate(R.layout.life_custom_layout, null);
        addView(mViewGroup);
        titleTV = (TextView) mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title);
        moreTV = (TextView) mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore);
        gridView = (StaticGridView) mViewGroup.findViewById(R.id.grideview);
        gridView.setAdapter(mContentAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // No data yet means no cells.
                return mDataList != null ? mDataList.length() : 0;
            }

            @Override
            public Object getItem(int position) {
                return mDataList != null ? mDataList.optJSONObject(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Builds or reuses a cell for the current kind and binds the item at position to it. A
            // reused cell already carries its kind's holder in its tag, so only newly inflated
            // cells get their image sizes set. A position whose entry is not a JSON object returns
            // convertView as it came in.
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                JSONObject jsonObject = mDataList.optJSONObject(position);
                if(jsonObject == null){
                    return convertView;
                }
                switch (type) {
                    case cultural:
                        CulturalViewHolder viewHolder;
                        if (convertView == null) {
                            convertView = View.inflate(mContext, R.layout.item_cultural_creative, null);
                            viewHolder = new CulturalViewHolder(convertView);
                            // Image height is derived from the screen width, not the picture, so
                            // every cultural image in the grid has the same height.
                            viewHolder.goodsImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemGoodsIconHeight()));
                            convertView.setTag(viewHolder);
                        } else {
                            viewHolder = (CulturalViewHolder) convertView.getTag();
                        }
                        ImageLoader.getInstance().displayImage(jsonObject.optString("image"), viewHolder.goodsImg, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        viewHolder.goodsName.setText(jsonObject.optString("goodName"));
                        // The price comes from price when that key exists, otherwise from money;
                        // for example 12.5 shows as 12.50, and a missing or non-numeric value
                        // reaches format as the NaN that optDouble returns.
                        if(jsonObject.has("price")){
                            viewHolder.goodsPrice.setText(new DecimalFormat("0.00").format(jsonObject.optDouble("price")));
                        }else{
                            viewHolder.goodsPrice.setText(new DecimalFormat("0.00").format(jsonObject.optDouble("money")));
                        }
                        // Status 9 shows the shadow. Any other value, or a missing key, hides it,
                        // so a recycled cell does not keep an earlier item's shadow.
                        viewHolder.goodsImgShadow.setVisibility(View.GONE);
                        if(jsonObject.has("shopStatus")){
                            switch (jsonObject.optInt("shopStatus")) {
                                case 7:
                                    viewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                                case 9:
                                    viewHolder.goodsImgShadow.setVisibility(View.VISIBLE);
                                    break;
                                case 8:
                                    viewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        break;
                    case takeaway:
                        TaskawayViewHolder taskawayViewHolder;
                        if (convertView == null) {
                            convertView = View.inflate(mContext, R.layout.item_custom_takeaway, null);
                            taskawayViewHolder = new TaskawayViewHolder(convertView);
                            // Only newly inflated cells size the image container, since a reused
                            // cell keeps its earlier params.
                            convertView.findViewById(R.id.container_img).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemGoodsIconHeight()));
                            convertView.setTag(taskawayViewHolder);
                            // The listener is registered only on new cells and removes itself
                            // after the first layout, so the two-line cut runs once per cell and
                            // not on later rebinds.
                            taskawayViewHolder.update();

                        } else {
                            taskawayViewHolder = (TaskawayViewHolder) convertView.getTag();
                        }

                        // An empty or missing image URL shows the local preview drawable instead
                        // of calling the loader.
                        if (jsonObject.has("image") && jsonObject.optString("image").length() > 0) {
                            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), taskawayViewHolder.goodsImg, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        } else {
                            taskawayViewHolder.goodsImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.previewpic));
                        }


                        // Runs for whichever cell is bound first after heights was cleared, and
                        // measures every row of the current data in one pass.
                        if (heights.size() == 0) {
                            //计算高度
                            // A freshly inflated name view is the ruler: a recycled cell's own name
                            // view keeps the fixed height set below and would measure as that. A
                            // fixed width equal to the column width makes the text wrap as it
                            // would in the grid.
                            TextView textView = new TaskawayViewHolder(View.inflate(mContext, R.layout.item_custom_takeaway, null)).goodsName;
                            textView.setWidth(gridView.getColumnWidth());
                            // Unspecified specs, together with the fixed width set above, let the
                            // text reach its natural wrapped height.
                            int wm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int hm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                            // Row count rounds up: 7 items in 2 columns give ceil(3.5) = 4 rows,
                            // the last one holding a single item.
                            for (int i = 0, rows = (int) Math.ceil(getCount() * 1f / gridView.getNumColumns()); i < rows; i++) {
                                //每行取名称最长的文本
                                String name = "";
                                // Row i covers items columns*i up to columns*i + columns - 1, and
                                // the second bound stops the last, partly filled row at the final
                                // item; with 2 columns, row 1 covers items 2 and 3.
                                for (int j = 0; j < gridView.getNumColumns() && (gridView.getNumColumns() * i + j) < getCount(); j++) {
                                    String text = mDataList.optJSONObject(gridView.getNumColumns() * i + j).optString("goodName");
                                    if (text.length() > name.length()) {
                                        name = text;
                                    }
                                }

                                //复制内容计算高度
                                textView.setText(name);

                                textView.measure(wm, hm);
                                int height = textView.getMeasuredHeight();
                                // A non-positive measurement is stored as 0.
                                if (height <= 0) {
                                    height = 0;
                                }
                                if (heights.size() <= i) {
                                    heights.add(height);
                                } else {
                                    heights.set(i, height);
                                }
                            }
                        }

                        // Heights are applied only after the grid has been laid out; before that,
                        // names keep their natural height. The row of a position is position /
                        // columns, so position 5 in 2 columns reads row 2.
                        if(gridView.getHeight() != 0) {
                            //更新高度
                            taskawayViewHolder.goodsName.setHeight(heights.get(position / gridView.getNumColumns()));
                        }

                        taskawayViewHolder.goodsName.setText(jsonObject.optString("goodName"));
                        // Takeaway prices are formatted by the deals Utils helper, unlike the
                        // fixed two-decimal format of cultural cells.
                        taskawayViewHolder.goodsPrice.setText(""+ com.zc.hsxy.phaset.deals.Utils.doubleFormatOne(mContext, Double.valueOf(jsonObject.optDouble("price"))));
                        // life_salesnums is a format string that takes the sales value, read as
                        // text, as its argument.
                        taskawayViewHolder.goodsNum.setText(String.format(mContext.getString(R.string.life_salesnums), jsonObject.optString("sales")));
                        // Same shadow rule as in cultural cells: reset first, then shown only for
                        // status 9.
                        taskawayViewHolder.goodsImgShadow.setVisibility(View.GONE);
                        if(jsonObject.has("shopStatus")){
                            switch (jsonObject.optInt("shopStatus")) {
                                case 7:
                                    taskawayViewHolder.goodsImgShadow.setVisibility(View.GONE);

                                    break;
                                case 9:
                                    taskawayViewHolder.goodsImgShadow.setVisibility(View.VISIBLE);
                                    break;
                                case 8:
                                    taskawayViewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        break;
                    case easy:
                        EasyViewHolder easyViewHolder;
                        if (convertView == null) {
                            // Group buy cells read name, minPrice and buyingNumber instead of
                            // goodName, price and sales, and they have no shadow to reset.
                            convertView = View.inflate(mContext, R.layout.item_custom_new_easybuying, null);
                            easyViewHolder = new EasyViewHolder(convertView);
                            convertView.findViewById(R.id.container_img).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemGoodsIconHeight()));
                            convertView.setTag(easyViewHolder);
                        } else {
                            easyViewHolder = (EasyViewHolder) convertView.getTag();
                        }
                        if (jsonObject.has("image") && jsonObject.optString("image").length() > 0) {
                            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), easyViewHolder.goodsImg, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        } else {
                            easyViewHolder.goodsImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.previewpic));
                        }
                        easyViewHolder.goodsName.setText(jsonObject.optString("name"));
                        easyViewHolder.goodsPrice.setText(""+ com.zc.hsxy.phaset.deals.Utils.doubleFormatOne(mContext, Double.valueOf(jsonObject.optDouble("minPrice"))));
                        easyViewHolder.goodsNum.setText(String.format(mContext.getString(R.string.life_buynums), jsonObject.optString("buyingNumber")));
                        break;
                    default:
                        // Stores has no cell template: its cells are empty views.
                        if (convertView == null) {
                            convertView = new View(mContext);
                        }
                        break;
                }

                // A new listener is attached on every bind, replacing the one from the cell's
                // previous position, so tapping a reused cell opens the item it now shows. The
                // grid's own item listener below does nothing, so this is the only click path.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick(position);
                    }
                });
                return convertView;
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Opens the detail screen for the tapped item with request code 121, so the result comes back
     * to the hosting Activity's onActivityResult; mContext must be an Activity for the cast. Does
     * nothing when there is no data, and the stores kind has no case.
     */
    private void itemClick(int position) {
        if (mDataList != null && mDataList.length() > 0) {
            switch (type) {
                case cultural:
                    Intent intent_2 = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                    intent_2.putExtra("shopId", ((JSONObject) gridView.getAdapter().getItem(position)).optString("goodId"));//id
                    // Only cultural clicks pass the cart count read through
                    // SharedPreferenceHandler; takeaway instead passes an advertType extra whose
                    // value is that same string.
                    intent_2.putExtra("count", SharedPreferenceHandler.getShopcarNum(mContext));
                    intent_2.putExtra("advertId", ((JSONObject) gridView.getAdapter().getItem(position)).optLong("advertId"));//id
                    ((Activity) mContext).startActivityForResult(intent_2, 121);
                    break;
                case takeaway:

                    Intent intent_1 = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                    intent_1.putExtra("shopId", ((JSONObject) gridView.getAdapter().getItem(position)).optString("goodId"));//id
                    intent_1.putExtra("advertType", "advertType");
                    intent_1.putExtra("advertId", ((JSONObject) gridView.getAdapter().getItem(position)).optLong("advertId"));//id
                    ((Activity) mContext).startActivityForResult(intent_1, 121);
                    break;
                case easy:
                    ((Activity) mContext).startActivityForResult(new Intent(mContext, GroupBuyDetailActivity.class)
                                    .putExtra("id", ((JSONObject) gridView.getAdapter().getItem(position)).optLong("id")),
                            121);
                    break;
            }
        }
    }

    /**
     * Derives the image height from the screen width: the width left after a fixed dp margin is
     * cut to the kind's column share and then scaled by a fixed factor; the result is truncated to
     * whole pixels and is 0 for stores. Cultural example on a 1080 px screen where 57 dp converts
     * to 171 px: (1080 - 171) * 0.5 * 0.5974842767295597 ≈ 271.6, returned as 271.
     */
    private int getItemGoodsIconHeight() {
        double height = 0;
        switch (type) {
            case cultural:
                height = (double) (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 57)) * 0.5 * 0.5974842767295597;
                break;
            case takeaway:
                height = (double) (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 55)) * 0.5 * 0.50625;
                break;
            case easy:
                // The integer division runs first: 1080 / 3 = 360, and if 20 dp converts to 60 px,
                // (360 - 60) * 0.75 * 0.8076923076923077 ≈ 181.7 is returned as 181.
                height = (double) (mContext.getResources().getDisplayMetrics().widthPixels / 3 - Utils.dipToPixels(mContext, 20)) * 0.75 * 0.8076923076923077;
                break;
        }
        return (int) height;
    }

    /**
     * Section kinds; stores has no styling, cell template, icon height or click action in this
     * class.
     */
    public enum LifeCustomViewType {
        cultural,
        takeaway,
        easy,
        stores

    }

    /**
     * Replaces the array, clears the row-height cache so the next takeaway bind measures again,
     * and redraws.
     */
    public void setDataList(JSONArray dataList) {
        mDataList = dataList;
        heights.clear();
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     * Same as the one-argument overload, but it also replaces the title unless title is null or
     * empty; because updateStatus sets the title too, whichever call comes later wins.
     */
    public void setDataList(JSONArray dataList, String title) {
        mDataList = dataList;
        heights.clear();
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     * Caches a cultural cell's views in its tag so a rebind skips the lookups.
     */
    class CulturalViewHolder {

        public ImageView goodsImg;

        public TextView goodsName;

        public TextView goodsPrice;

        ImageView goodsImgShadow;

        public CulturalViewHolder(View view) {
            goodsImg = view.findViewById(R.id.goods_icon);
            goodsName = view.findViewById(R.id.goods_name);
            goodsPrice = view.findViewById(R.id.goods_rice);
            goodsImgShadow = view.findViewById(R.id.goods_img_shadow);
        }

    }

    /**
     * Holds a takeaway cell's views; getView also builds one on a throwaway cell just to measure
     * name heights.
     */
    class TaskawayViewHolder {
        View goodsMask;
        public ImageView goodsImg;
        public TextView goodsName;
        public TextView goodsPrice;
        public TextView goodsNum;
        public ImageView goodsImgShadow;

        public TaskawayViewHolder(View view) {
            goodsImg = view.findViewById(R.id.goodsImg);
            goodsName = view.findViewById(R.id.goodsTitle);
            goodsPrice = view.findViewById(R.id.goodsPrice);
            goodsNum = view.findViewById(R.id.buyerNums);
            goodsImgShadow = view.findViewById(R.id.goods_img_shadow);
            goodsMask = view.findViewById(R.id.goods_mask);
        }

        // Truncates the name to two lines with an ellipsis once laid out
        public void update() {
            goodsName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    goodsName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int lineCount = goodsName.getLineCount();
                    // Cuts after the second line: getLineEnd(1) is the index just past line two,
                    // and one more character is dropped before the ellipsis. If the second line
                    // ends at 21, characters 0 to 19 are kept and "..." is appended.
                    if(lineCount > 2) {
                        int endIndex = goodsName.getLayout().getLineEnd(1);
                        String title = goodsName.getText().subSequence(0, endIndex-1) + "...";
                        goodsName.setText(title);
                    }
                }
            });
        }

    }

    /**
     * Holds a group buy cell's views; it uses the same ids as the takeaway template but looks up
     * no shadow view.
     */
    class EasyViewHolder {
        public ImageView goodsImg;
        public TextView goodsName;
        public TextView goodsPrice;
        public TextView goodsNum;

        public EasyViewHolder(View view) {
            goodsImg = view.findViewById(R.id.goodsImg);
            goodsName = view.findViewById(R.id.goodsTitle);
            goodsPrice = view.findViewById(R.id.goodsPrice);
            goodsNum = view.findViewById(R.id.buyerNums);
        }
    }

}
