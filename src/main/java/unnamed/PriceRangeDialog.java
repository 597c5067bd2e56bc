/*
 * Dialog for choosing a price range, either by tapping one of eight preset rows or by typing a
 * minimum and maximum and pressing confirm. onCreate inflates the layout given by resource id,
 * places the window near the top left at 90% of the screen width, routes every row and button to
 * onClick, and marks "all prices" as chosen. Each choice sets selectedPrice and reports a label
 * plus min and max strings through priceListener.onCitySelected. Presets close after 200 ms via
 * dismissDelayed, while a valid typed range closes at once. Only the four-argument constructor
 * sets that listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlevio.app.R;

public class PriceRangeDialog extends Dialog implements View.OnClickListener {

    /**
     * Indicator images, one per row; onClick and showOnlyAllPrice keep at most one visible to mark
     * the current choice.
     */
    private RelativeLayout allPriceLayout;
    private ImageView allPriceIndicator;
    private ImageView priceOneIndicator;
    private ImageView priceTwoIndicator;
    private ImageView priceThreeIndicator;
    private ImageView priceFourIndicator;
    private ImageView priceFiveIndicator;
    private ImageView priceSixIndicator;
    private ImageView priceSevenIndicator;

    private EditText minPriceEt;
    private EditText maxPriceEt;

    private Context mContext;

    /**
     * Receives the chosen range. It is called without a null check, so it must be supplied through
     * the four-argument constructor before any row or confirm is tapped.
     */
    private CitySelectListener priceListener;
    private int mResourceId;
    /**
     * Label of the latest choice; confirmPrice resets it to empty before validating.
     */
    private String selectedPrice = "";

    public PriceRangeDialog(Context context) {
        super(context);
        mContext = context;
    }

    public PriceRangeDialog(Context context, int resourceId) {
        super(context);
        mContext = context;
        this.mResourceId = resourceId;
    }

    public PriceRangeDialog(Context context, int theme, int resourceId) {
        super(context, theme);
        mContext = context;
        this.mResourceId = resourceId;
    }

    public PriceRangeDialog(Context context, int theme, int resourceId,
                            CitySelectListener listener) {
        super(context, theme);
        mContext = context;
        this.mResourceId = resourceId;
        this.priceListener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden when the dialog opens and resizes the window when the two
        // price fields bring it up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(mResourceId);
        allPriceLayout = (RelativeLayout) findViewById(R.id.allPrice);
        allPriceIndicator = (ImageView) findViewById(R.id.selectImIv);

        priceOneIndicator = (ImageView) findViewById(R.id.selectImIvTwo);
        priceTwoIndicator = (ImageView) findViewById(R.id.selectImIvThree);
        priceThreeIndicator = (ImageView) findViewById(R.id.selectImIvFour);
        priceFourIndicator = (ImageView) findViewById(R.id.selectImIvFive);

        priceFiveIndicator = (ImageView) findViewById(R.id.selectImIvSix);
        priceSixIndicator = (ImageView) findViewById(R.id.selectImIvSeven);
        priceSevenIndicator = (ImageView) findViewById(R.id.selectImIvEight);


        // mContext must be an Activity for this cast; the screen size in pixels sizes the window
        // below.
        int viewWidth = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay().getWidth();
        int viewHeight = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay().getHeight();

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.TOP | Gravity.LEFT);
        // The window sits 10% in from the left and 100 px down, 90% wide and full screen height
        // tall, so it reaches the right edge: on a 1080 px screen x is 108 and width 972.
        lp.x = (int) (viewWidth * 0.1);
        lp.y = 100;
        lp.width = (int) (viewWidth * 0.9);
        lp.height = viewHeight;
        lp.alpha = 1.0f; // 设置本身透明度
        w.setAttributes(lp);

        // Every id registered here has a matching case in onClick.
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.allPrice).setOnClickListener(this);
        findViewById(R.id.priceOne).setOnClickListener(this);
        findViewById(R.id.priceTwo).setOnClickListener(this);
        findViewById(R.id.priceThree).setOnClickListener(this);

        findViewById(R.id.pricefour).setOnClickListener(this);
        findViewById(R.id.pricefive).setOnClickListener(this);
        findViewById(R.id.pricesix).setOnClickListener(this);
        findViewById(R.id.priceseven).setOnClickListener(this);

        findViewById(R.id.ensureBt).setOnClickListener(this);
        minPriceEt = (EditText) findViewById(R.id.firstNumEt);
        maxPriceEt = (EditText) findViewById(R.id.twoNumEt);

        minPriceEt.setCursorVisible(true);
        maxPriceEt.setCursorVisible(true);

        // The dialog opens with "all prices" marked, whatever was chosen in an earlier showing.
        showOnlyAllPrice();
    }

    public void showOnlyAllPrice() {
        allPriceIndicator.setVisibility(View.VISIBLE);
        priceOneIndicator.setVisibility(View.GONE);
        priceTwoIndicator.setVisibility(View.GONE);
        priceThreeIndicator.setVisibility(View.GONE);
        priceFourIndicator.setVisibility(View.GONE);
        priceFiveIndicator.setVisibility(View.GONE);

        priceSixIndicator.setVisibility(View.GONE);
        priceSevenIndicator.setVisibility(View.GONE);

    }

    /**
     * Clears every indicator so onClick can then mark only the new row.
     */
    public void hideAllIndicators() {
        allPriceIndicator.setVisibility(View.GONE);
        priceOneIndicator.setVisibility(View.GONE);
        priceTwoIndicator.setVisibility(View.GONE);
        priceThreeIndicator.setVisibility(View.GONE);
        priceFourIndicator.setVisibility(View.GONE);
        priceFiveIndicator.setVisibility(View.GONE);
        priceSixIndicator.setVisibility(View.GONE);
        priceSevenIndicator.setVisibility(View.GONE);
    }

    /**
     * Builds the label from the two text fields. Both empty shows the price_ensure toast and keeps
     * the dialog open. Only a maximum of "500" gives "500以下", only a minimum of "300" gives
     * "300以上"; single-ended text is used as typed without parsing. With both filled they must
     * parse as integers with min ≤ max: "100" and "300" give "100—300", while "300" and "100", or
     * non-numeric text, show the toast. On success the trimmed strings go to the listener
     * unchanged and the dialog closes.
     */
    public void confirmPrice(){
        selectedPrice = "";
        String minPrice = minPriceEt.getText().toString().trim();
        String maxPrice = maxPriceEt.getText().toString().trim();

        if (minPrice.equals("") && maxPrice.equals("")) {
            Toast.makeText(mContext, R.string.price_ensure, Toast.LENGTH_SHORT).show();
            return;
        } else if (minPrice.equals("")) {
            selectedPrice = maxPrice + "以下";
        } else if (maxPrice.equals("")) {
            selectedPrice = minPrice + "以上";
        } else if (!minPrice.equals("") && !maxPrice.equals("")) {
            boolean inOrder;
            try {
                // Integer.valueOf throws NumberFormatException for non-digit or out-of-int-range
                // text, and that case is treated as out of order.
                inOrder = Integer.valueOf(minPrice) <= Integer.valueOf(maxPrice);
            } catch (NumberFormatException e) {
                inOrder = false;
            }
            if (inOrder) {
                selectedPrice = minPrice + "—" + maxPrice;
            } else {
                Toast.makeText(mContext, R.string.price_ensure, Toast.LENGTH_SHORT).show();
                return;
            }

        }
        priceListener.onCitySelected(selectedPrice, minPrice, maxPrice);
        dismiss();
    }
    /**
     * Closes 200 ms later on the calling thread's looper, so the newly marked indicator is visible
     * briefly first.
     */
    public void dismissDelayed() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }

        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes at once without notifying the listener.
            case R.id.action_back:
                dismiss();
                break;
            // Indicators are cleared first, so if confirmPrice rejects the input no row remains
            // marked.
            case R.id.ensureBt:
                hideAllIndicators();
                confirmPrice();
                break;
            // Each preset marks its own row, reports a label with its bounds as strings and closes
            // after the delay; "all" passes both bounds empty and the top row passes no maximum.
            case R.id.allPrice:
                hideAllIndicators();
                allPriceIndicator.setVisibility(View.VISIBLE);
                selectedPrice = "全部";
                priceListener.onCitySelected(selectedPrice, "", "");
                dismissDelayed();
                break;
            case R.id.priceOne:
                hideAllIndicators();
                priceOneIndicator.setVisibility(View.VISIBLE);
                selectedPrice = "100 — 300";
                priceListener.onCitySelected(selectedPrice, "100", "300");
                dismissDelayed();
                break;
            case R.id.priceTwo:
                hideAllIndicators();
                priceTwoIndicator.setVisibility(View.VISIBLE);
                selectedPrice = "300 — 500";
                priceListener.onCitySelected(selectedPrice, "300", "500");
                dismissDelayed();
                break;
            case R.id.priceThree:
                hideAllIndicators();
                priceThreeIndicator.setVisibility(View.VISIBLE);
                selectedPrice = "500 — 800";
                priceListener.onCitySelected(selectedPrice, "500", "800");
                dismissDelayed();
                break;
            case R.id.pricefour:
                hideAllIndicators();
                priceFourIndicator.setVisibility(View.VISIBLE);
                selectedPrice = "800 — 1000";
                priceListener.onCitySelected(selectedPrice, "800", "1000");
                dismissDelayed();
                break;
            case R.id.pricefive:
                hideAllIndicators();
                priceFiveIndicator.setVisibility(View.VISIBLE);
                selectedPrice = "1000 — 1500";
                priceListener.onCitySelected(selectedPrice, "1000", "1500");
                dismissDelayed();
                break;
            case R.id.pricesix:
                hideAllIndicators();
                priceSixIndicator.setVisibility(View.VISIBLE);
                selectedPrice = "1500 — 2000";
                priceListener.onCitySelected(selectedPrice, "1500", "2000");
                dismissDelayed();
                break;
            case R.id.priceseven:
                hideAllIndicators();
                priceSevenIndicator.setVisibility(View.VISIBLE);
                selectedPrice = "2000以上";
                priceListener.onCitySelected(selectedPrice, "2000", "");
                dismissDelayed();
                break;
        }
    }

}
