package com.lz.localgamebkzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.localgamebkzs.activity.DaTiActivity;
import com.lz.localgamebkzs.activity.JSDATIActivity;
import com.lz.localgamebkzs.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamebkzs.utils.TiLiUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

/** The level quiz (choice and fill-in) and the 60-second speed quiz. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends AppTestBase {

    private static final int[] SLOTS = {R.id.fl_optiona_content, R.id.fl_optionb_content,
            R.id.fl_optionc_content, R.id.fl_optiond_content};
    private static final int[] TEXTS = {R.id.tv_optiona_content, R.id.tv_optionb_content,
            R.id.tv_optionc_content, R.id.tv_optiond_content};

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for an answer that the app acts on after a delay: the clock moves while it waits. */
    private static void waitAdvancing(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            advance(100);
            return condition.getAsBoolean();
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static DaTiActivity quiz(String mtype) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DaTiActivity.class);
        i.putExtra("mtype", mtype);
        i.putExtra("gk_scene", "tl_" + mtype);
        i.putExtra("ts_scene", "ts_" + mtype);
        DaTiActivity a = Robolectric.buildActivity(DaTiActivity.class, i).setup().get();
        waitFor("first question", () -> text(a, R.id.tv_tlevel).length() > 0);
        advance(20);
        return a;
    }

    /** The option frame showing this text (slots are filled in the option map's key order). */
    private static FrameLayout option(View quiz, String optionText) {
        for (int k = 0; k < SLOTS.length; k++) {
            if (optionText.equals(text(quiz, TEXTS[k]))) return quiz.findViewById(SLOTS[k]);
        }
        throw new AssertionError("no option " + optionText);
    }

    private static boolean marked(FrameLayout option) {
        return option.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void choiceLevel_wrongRepeatsQuestion_rightIsReportedAndNextLevelShows() {
        String dev = deviceId();
        DaTiActivity a = quiz("bk");
        View xzt = a.findViewById(R.id.view_xzt);
        String question = text(xzt, R.id.tv_wenti);
        assertEquals("1", text(a, R.id.tv_tlevel));
        assertEquals("B", text(xzt, R.id.tv_answer_content));

        FrameLayout wrong = option(xzt, "杜甫"), right = option(xzt, "李白");
        wrong.performClick();
        assertTrue(marked(wrong));
        right.performClick(); // only the first pick of a question counts
        assertFalse(marked(right));
        advance(700);
        assertEquals(question, text(xzt, R.id.tv_wenti));
        assertEquals("1", text(a, R.id.tv_tlevel));
        assertFalse(marked(wrong));
        assertEquals(1, server.getLevel(dev, "bk"));

        right = option(xzt, "李白");
        right.performClick();
        assertTrue(marked(right));
        waitFor("level reported", () -> server.getLevel(dev, "bk") == 2);
        assertEquals("1", text(a, R.id.tv_tlevel));
        waitAdvancing("level 2", () -> "2".equals(text(a, R.id.tv_tlevel)));
        assertTrue(text(xzt, R.id.tv_wenti).contains("大洋"));
        assertEquals("C", text(xzt, R.id.tv_answer_content));
        assertFalse(marked(right));

        // the level stamina used up: the next solved level opens the float that names it
        for (int k = 0; k < TiLiUtil.TILI_COUNT; k++) TiLiUtil.cutTili(a, "tl_bk");
        option(xzt, "太平洋").performClick();
        waitAdvancing("no-stamina float", () -> a.findViewById(R.id.fl_float).isShown());
        assertEquals("闯关次数已用完", text(a, R.id.tv_float_msg));
    }

    @Test
    public void lastChoiceLevel_showsFinishPanel_restartGoesBackToLevel1() {
        String dev = deviceId();
        server.setLevel(dev, "bk", 5);
        DaTiActivity a = quiz("bk");
        View xzt = a.findViewById(R.id.view_xzt);
        assertEquals("5", text(a, R.id.tv_tlevel));
        option(xzt, "地动仪").performClick();
        waitFor("level 5 reported", () -> server.getLevel(dev, "bk") == 6);
        waitAdvancing("finish panel", () -> a.findViewById(R.id.ll_finish_level).isShown());
        assertFalse(xzt.isShown());

        a.findViewById(R.id.tv_restartlevel).performClick();
        waitFor("level 1 again", () -> "1".equals(text(a, R.id.tv_tlevel)) && xzt.isShown());
        assertEquals(1, server.getLevel(dev, "bk"));
        assertFalse(a.findViewById(R.id.ll_finish_level).isShown());
        assertTrue(text(xzt, R.id.tv_wenti).contains("诗仙"));
    }

    @Test
    public void answerButton_spendsStamina_thenNeedsRewardAd() {
        String dev = deviceId();
        DaTiActivity a = quiz("bk");
        View xzt = a.findViewById(R.id.view_xzt);
        View btn = xzt.findViewById(R.id.fl_show_answer_btn);
        View answer = xzt.findViewById(R.id.fl_show_answer_content);
        assertFalse(xzt.findViewById(R.id.iv_show_answer_ad_icon).isShown());
        btn.performClick();
        assertTrue(answer.isShown());
        assertEquals("B", text(answer, R.id.tv_answer_content));
        xzt.findViewById(R.id.iv_daan_close).performClick();
        assertFalse(answer.isShown());
        btn.performClick(); // one look a question: no second point spent
        assertFalse(answer.isShown());
        assertEquals(TiLiUtil.TILI_COUNT - 1, SharedPreferencesUtil.getInstance(a).getTili("ts_bk", TiLiUtil.TILI_COUNT));

        for (int k = 0; k < TiLiUtil.TILI_COUNT; k++) TiLiUtil.cutTili(a, "ts_bk");
        DaTiActivity b = quiz("bk");
        View xzt2 = b.findViewById(R.id.view_xzt), answer2 = xzt2.findViewById(R.id.fl_show_answer_content);
        View adIcon = xzt2.findViewById(R.id.iv_show_answer_ad_icon);
        assertTrue("stamina used up: the ad icon shows", adIcon.isShown());
        assertTrue(server.getAdActions(dev).isEmpty());
        xzt2.findViewById(R.id.fl_show_answer_btn).performClick();
        xzt2.findViewById(R.id.fl_show_answer_btn).performClick(); // a double tap starts one ad
        waitFor("answer after the reward ad", answer2::isShown);
        waitFor("ad reported", () -> !server.getAdActions(dev).isEmpty());
        assertTrue(server.getAdActions(dev).get(0).startsWith("ts,gdt,"));
        assertFalse("the ad restored the allowance", adIcon.isShown());
        advance(13000);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Fills every empty top cell, in order, with the given characters from the bottom cells. */
    private static void fill(View tkt, String chars) {
        ViewGroup bottom = tkt.findViewById(R.id.fl_bottom_grid_container);
        for (char c : chars.toCharArray()) {
            View cell = null;
            for (int i = 0; i < bottom.getChildCount() && cell == null; i++) {
                if (String.valueOf(c).equals(text(bottom.getChildAt(i), R.id.tv_grid))) cell = bottom.getChildAt(i);
            }
            if (cell == null) throw new AssertionError("no bottom cell " + c);
            cell.performClick();
        }
    }

    private static String top(View tkt) {
        ViewGroup topCells = tkt.findViewById(R.id.ll_question_container);
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < topCells.getChildCount(); k++) {
            String s = text(topCells.getChildAt(k), R.id.tv_grid);
            sb.append(s.isEmpty() ? "_" : s);
        }
        return sb.toString();
    }

    @Test
    public void fillInLevel_wrongResetsKeepingPrefilled_rightAdvances() {
        String dev = deviceId();
        server.setLevel(dev, "gs", 3);
        DaTiActivity a = quiz("gs");
        View tkt = a.findViewById(R.id.view_tkt);
        View ok = tkt.findViewById(R.id.iv_anser_ok), bad = tkt.findViewById(R.id.iv_anser_wrong);
        assertTrue(tkt.isShown());
        assertFalse(a.findViewById(R.id.view_xzt).isShown());
        assertEquals("3", text(a, R.id.tv_tlevel));
        assertEquals("_粒_", top(tkt)); // fills [1]

        fill(tkt, "颗滴");
        assertEquals("颗粒滴", top(tkt));
        assertTrue(bad.isShown());
        assertFalse(ok.isShown());
        advance(1900);
        assertEquals("颗粒滴", top(tkt));
        advance(100);
        assertEquals("_粒_", top(tkt));
        assertFalse(bad.isShown());
        assertEquals(3, server.getLevel(dev, "gs"));

        fill(tkt, "粒皆");
        assertEquals("粒粒皆", top(tkt));
        assertTrue(ok.isShown());
        waitFor("level reported", () -> server.getLevel(dev, "gs") == 4);
        waitAdvancing("level 4", () -> "4".equals(text(a, R.id.tv_tlevel)));
        assertEquals("画_添_", top(tkt)); // fills [0,2]
        ViewGroup bottom = tkt.findViewById(R.id.fl_bottom_grid_container);
        for (int k = 0; k < bottom.getChildCount(); k++) { // cells used on level 3 are free again
            View cell = bottom.getChildAt(k).findViewById(R.id.tv_grid);
            assertEquals(R.mipmap.play_tkbg_answer, shadowOf(cell.getBackground()).getCreatedFromResId());
        }
        assertFalse(ok.isShown());
        fill(tkt, "蛇足");
        assertTrue(ok.isShown());
        waitFor("level 4 reported", () -> server.getLevel(dev, "gs") == 5);
    }

    @Test
    public void speedQuiz_roundRunsOutAfter60s_countsShown_newRound() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), JSDATIActivity.class);
        i.putExtra("gk_scene", "tl_js");
        Activity a = Robolectric.buildActivity(JSDATIActivity.class, i).setup().get();
        View js = a.findViewById(R.id.view_jsxzt);
        View answer = js.findViewById(R.id.fl_show_answer_content);
        ViewGroup types = a.findViewById(R.id.ll_select_mtypeAll);
        assertEquals("知识问答", text(a, R.id.tv_xzjg_txt));

        a.findViewById(R.id.ll_select_input).performClick();
        assertTrue(types.isShown());
        types.getChildAt(1).performClick();
        advance(300);
        assertEquals("历史", text(a, R.id.tv_xzjg_txt));
        assertFalse(types.isShown());

        assertEquals("开始挑战", text(a, R.id.tv_btn_zlyl));
        a.findViewById(R.id.ll_zlyl).performClick();
        waitFor("question 1", () -> "1".equals(text(a, R.id.tv_tlevel)) && js.isShown());
        advance(20);

        js.findViewById(R.id.fl_show_answer_btn).performClick();
        assertTrue("the speed quiz's answer button shows the answer", answer.isShown());
        assertEquals("B", text(answer, R.id.tv_answer_content));

        // 1 right, 2 wrong, 3 right, 4 right, 5 wrong
        String[] picks = {"李白", "大西洋", "H2O", "夏至", "造纸术"};
        for (int q = 0; q < picks.length; q++) {
            FrameLayout opt = option(js, picks[q]);
            opt.performClick();
            assertTrue(marked(opt));
            advance(500);
            if (q < picks.length - 1) {
                assertEquals(String.valueOf(q + 2), text(a, R.id.tv_tlevel));
                if (q == 0) assertFalse("next question hides the answer", answer.isShown());
                advance(20);
            }
        }
        waitFor("question 6 after the batch reload", () -> "6".equals(text(a, R.id.tv_tlevel)));
        assertTrue(text(js, R.id.tv_wenti).contains("诗仙"));
        assertFalse(a.findViewById(R.id.ll_finish_level).isShown());

        advance(61000);
        advance(200);
        assertTrue(a.findViewById(R.id.ll_finish_level).isShown());
        assertFalse(js.isShown());
        assertEquals("3", text(a, R.id.tv_dadui));
        assertEquals("2", text(a, R.id.tv_dacuo));

        assertEquals("再来一轮", text(a, R.id.tv_btn_zlyl));
        a.findViewById(R.id.ll_zlyl).performClick();
        waitFor("new round", () -> "1".equals(text(a, R.id.tv_tlevel)) && js.isShown());
        assertFalse(a.findViewById(R.id.ll_finish_level).isShown());
        assertEquals("60’", text(js, R.id.tv_djs_time));
        advance(1000);
        assertEquals("59’", text(js, R.id.tv_djs_time));
    }

    @Test
    public void speedQuiz_emptyServerAnswer_nextStartStillFetches() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] asked = {0};
        empty.createContext("/", ex -> {
            asked[0]++;
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), JSDATIActivity.class);
        i.putExtra("gk_scene", "tl_js");
        Activity a = Robolectric.buildActivity(JSDATIActivity.class, i).setup().get();
        System.setProperty("lz.server", "http://127.0.0.1:" + empty.getAddress().getPort());
        a.findViewById(R.id.ll_zlyl).performClick();
        waitFor("the empty answer", () -> asked[0] > 0);
        idle(300);
        empty.stop(0);
        startServer();
        a.findViewById(R.id.iv_back).performClick();
        a.findViewById(R.id.ll_zlyl).performClick();
        waitFor("question 1 on the next start", () -> "1".equals(text(a, R.id.tv_tlevel)));
    }
}
