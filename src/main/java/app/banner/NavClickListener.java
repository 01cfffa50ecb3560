/*
 * Turns a click on a home-screen view into the launch of one activity, picked by the action code
 * fixed at construction. The detail and resume actions read static state in HomeBannerController
 * (currentStream, resumeFromSeries, resumeTitle, resumeEpisodeId, resumeStream) when the click
 * happens, not when the listener is built, so one listener follows whatever that state holds at
 * the time. Unknown action codes do nothing.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.unitv.activities.CanaisJogosActivity;
import com.example.unitv.activities.ChangePlaylistActivity;
import com.example.unitv.activities.FilmeDetalhesActivity;
import com.example.unitv.activities.FilmesActivity;
import com.example.unitv.activities.MainActivity;
import com.example.unitv.activities.SeriesActivity;
import com.example.unitv.activities.SeriesPlayerActivity;
import com.example.unitv.activities.VodPlayerActivity;
import com.example.unitv.models.VodStream;

// Listener de cliques da tela inicial; a acao escolhe a tela aberta.
public final class NavClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action; // 0=detalhes, 1/5=filmes, 2=reproduzir, 3=jogos, 4=trocar playlist, 6=filmes recentes, 7=series recentes

    public NavClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // The activity itself serves as the Context, so the intents need no
        // FLAG_ACTIVITY_NEW_TASK.
        Context ctx = activity;
        switch (action) {
            case 0: {
                // With no banner stream set, the click is ignored and no screen opens.
                VodStream it = HomeBannerController.currentStream;
                if (it == null) return;
                Intent i = new Intent(ctx, FilmeDetalhesActivity.class);
                i.putExtra("extra_vod_name", it.getName());
                i.putExtra("extra_vod_id", it.getStreamId());
                i.putExtra("extra_vod_ext", it.getContainerExtension());
                ctx.startActivity(i);
                return;
            }
            // Codes 1 and 5 open the same film list with no extras, while code 6 adds the recent
            // category.
            case 1:
            case 5:
                ctx.startActivity(new Intent(ctx, FilmesActivity.class));
                return;
            case 2: {
                // The resumeFromSeries flag picks the series player or the VOD player. The series
                // branch passes resumeTitle and resumeEpisodeId as they are, and its container
                // extension is always "mp4".
                if (HomeBannerController.resumeFromSeries) {
                    Intent i = new Intent(ctx, SeriesPlayerActivity.class);
                    i.putExtra("extra_ep_title", HomeBannerController.resumeTitle);
                    i.putExtra("extra_ep_id", HomeBannerController.resumeEpisodeId);
                    i.putExtra("extra_ep_ext", "mp4");
                    ctx.startActivity(i);
                } else {
                    VodStream vod = HomeBannerController.resumeStream;
                    // Only the VOD branch returns early when nothing is stored to resume.
                    if (vod == null) return;
                    Intent i = new Intent(ctx, VodPlayerActivity.class);
                    i.putExtra("extra_vod_name", vod.getName());
                    i.putExtra("extra_vod_id", vod.getStreamId());
                    i.putExtra("extra_vod_ext", vod.getContainerExtension());
                    ctx.startActivity(i);
                }
                return;
            }
            case 3:
                ctx.startActivity(new Intent(ctx, CanaisJogosActivity.class));
                return;
            case 4:
                ctx.startActivity(new Intent(ctx, ChangePlaylistActivity.class));
                return;
            case 6: {
                Intent i = new Intent(ctx, FilmesActivity.class);
                // The category id is the string "recent", not a numeric category id;
                // SeriesActivity gets the same value under its own key below.
                i.putExtra("extra_vod_category_id", "recent");
                ctx.startActivity(i);
                return;
            }
            case 7: {
                Intent i = new Intent(ctx, SeriesActivity.class);
                i.putExtra("extra_series_category_id", "recent");
                ctx.startActivity(i);
                return;
            }
            default:
                return;
        }
    }
}
