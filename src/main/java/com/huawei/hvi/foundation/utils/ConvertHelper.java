package com.huawei.hvi.foundation.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转化辅助类
 *
 */
public class ConvertHelper {
    /**
     * 转化接口
     *
     * @param <S> 源类型
     * @param <D> 目标类型
     */
    public interface IConverter<S, D> {

        /**
         * 转化
         *
         * @param data 源数据
         * @return 目标结果
         */
        D convert(S data);
    }

    /**
     * 转化接口，带位置
     *
     * @param <S> 源类型
     * @param <D> 目标类型
     */
    public interface IPositionConverter<S, D> {

        /**
         * 转化
         *
         * @param data     源数据
         * @param position 转化结果的位置
         * @return 目标结果
         */
        D convert(S data, int position);
    }

    /**
     * 转换
     *
     * @param src       原始数据
     * @param converter 对象转换器
     * @param <S>       源类型，src中的type
     * @param <D>       目标类型，dstList中的type
     * @return 目标列表
     */
    public static <D, S> List<D> convert(List<S> src, IPositionConverter<S, D> converter) {
        // For a null or empty source or a null converter, this returns null, not an empty list, so
        // callers must check for null.
        if (ArrayUtils.isEmpty(src) || converter == null) {
            return null;
        }

        List<D> dest = new ArrayList<>(src.size());
        // 批量转换
        for (S item : src) {
            // The position is the index the result will take in dest, not the source index. Null
            // results do not advance it: for [a, b, c] where b converts to null, c gets position
            // 1.
            D data = converter.convert(item, dest.size());
            if (data != null) {
                dest.add(data);
            }
        }

        return dest;
    }

    /**
     * Convert.
     *
     * @param src       源类型
     * @param converter 转换适配器
     * @param <D>       目标类型
     * @param <S>       原始类型
     * @return 目标类型
     */
    public static <D, S> List<D> convert(List<S> src, IConverter<S, D> converter) {
        if (ArrayUtils.isEmpty(src) || converter == null) {
            return null;
        }

        List<D> dest = new ArrayList<>(src.size());

        // 批量转换
        for (S item : src) {
            // Null results are dropped, so the returned list may be shorter than src.
            D data = converter.convert(item);
            if (data != null) {
                dest.add(data);
            }
        }

        return dest;
    }

}
