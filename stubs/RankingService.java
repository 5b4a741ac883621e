// Stand-in for the game's ranking server, which this project does not rebuild: it keeps in memory
// the scores sent to it during this run and answers each upload with its rank among them.
public final class RankingService {
    private static int[] scores = new int[0];

    private RankingService() {
    }

    // 上传积分，返回名次 (1 为最高)
    public static synchronized int submit(int score) {
        int[] grown = new int[scores.length + 1];
        System.arraycopy(scores, 0, grown, 0, scores.length);
        grown[scores.length] = score;
        scores = grown;
        int rank = 1;
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] > score) {
                rank++;
            }
        }
        return rank;
    }
}
