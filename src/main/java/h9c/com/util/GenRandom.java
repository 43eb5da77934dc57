/*
 * Splits an amount into n random positive two-decimal parts that add up exactly.
 */
package h9c.com.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GenRandom {
    /**
     * 把 total 随机拆成 n 笔两位小数的正金额, 按分计算, 合计正好等于 total.
     * 每笔约为平均值的 0.5 ~ 1.5 倍 (total 不少于 n * 0.03 元).
     */
    public static List<Double> genRandomDouble(int n, double total) {
        long cents = Math.round(total * 100);
        Random random = new Random();
        double[] weights = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            weights[i] = 0.5 + random.nextDouble();
            sum += weights[i];
        }
        List<Double> list = new ArrayList<>();
        long left = cents;
        for (int i = 0; i < n - 1; i++) {
            // Truncated share, at least one cent; the last part takes the remainder. Example:
            // 10.00 over 3 with weights 1.0, 0.5, 1.5 gives 333 and 166 cents, then 501, so 3.33,
            // 1.66, 5.01.
            long part = Math.max(1, (long) (cents * weights[i] / sum));
            left -= part;
            list.add(part / 100.0);
        }
        list.add(left / 100.0);
        return list;
    }
}
