/*
 * Lists health articles with title, summary and a cover image whose displayed size is computed
 * from each article's own cover height and width, reading articles by position from the list given
 * to setArticles.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ArticleBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

public class HealthInfoAdapter extends BaseAdapter{

    private Context context;
    private List<ArticleBean> articles;

    public HealthInfoAdapter(Context context) {
        this.context = context;
    }

    public void setArticles(List<ArticleBean> articles) {
        this.articles = articles;
    }

    @Override
    public int getCount() {
        // No list, or an empty one, means no rows.
        return articles != null && articles.size() > 0 ? articles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    public ArticleBean getArticle(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // View.inflate with a null root builds the row without attaching it to the parent; the
            // holder is then cached in the tag so recycled rows skip the lookups.
            convertView = View.inflate(context, R.layout.item_health_info, null);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.title_tv);
            holder.summaryText = (TextView) convertView
                    .findViewById(R.id.summary_tv);
            holder.coverImage = (NetworkImageView) convertView
                    .findViewById(R.id.niv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title, summary and cover URL are rewritten on every bind, so a recycled row shows only
        // the current article.
        final ArticleBean bean = getArticle(position);
        holder.titleText.setText(bean.title);
        holder.summaryText.setText(bean.summary);
        holder.coverImage.setImageUrl(bean.cover_pic, RequestManager.getInstance().getImageLoader());
        // Height is passed before width, and both come from the article rather than a fixed pair,
        // so the size is recomputed per article on every bind.
        ViewSizer.setAspectSizeByDivisor(context, holder.coverImage, bean.cover_pic_height,
                bean.cover_pic_width, 3.5f);
        return convertView;
    }

    class ViewHolder {
        TextView tagText, titleText, summaryText;
        NetworkImageView coverImage;
    }
}
