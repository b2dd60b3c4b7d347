package com.huawei.hvi.framework.loki.framework;

/**
 * 通用常量
 * 
 */
public class CommonConstant {

	public static final int RESULT_SUCCESS = 0;

	public static final int RESULT_FAIL = -1;

	/**
	 * Zero-length arrays cannot be modified, so one shared instance can be returned anywhere
	 * instead of allocating a new empty array.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	public static final Object[] EMPTY_OBJECTS = new Object[0];

	public static final String[] EMPTY_STRINGS = new String[0];

	/** 对应日志格式 {@value} */
	public static final String FORMAT_DATE_TIME_MILLISECOND = "yyyy-MM-dd HH:mm:ss.SSS";

	/** 格式 {@value} */
	public static final String FORMAT_DATE_TIME_SECOND = "yyyy-MM-dd HH:mm:ss";

	/** 格式  {@value} */
	public static final String FORMAT_DATE_TIME_FILE_NAME = "yyyy-MM-dd_HH-mm-ss.SSS";

	/**
	 * Same -1 that InputStream.read returns at end of stream.
	 */
	public static final int END_OF_STREAM = -1;

	/**
	 * These products are computed in int and then widened to long. The largest, TIME_ONE_DAY, is
	 * 86,400,000 and fits in int; any larger product needs a long operand (an L suffix) to avoid
	 * int overflow.
	 */
	public static final long TIME_ONE_SECOND = 1 * 1000;

	/** 时间长度 {@value} */
	public static final long TIME_THREE_SECOND = 3 * 1000;

	/** 时间长度 {@value} */
	public static final long TIME_FIVE_SECOND = 5 * 1000L;

	/** 时间长度 {@value} */
	public static final long TIME_TEN_SECOND = 10 * 1000;

	/** 时间长度 {@value} */
	public static final long TIME_ONE_MINUTE = 60 * 1000;

	/** 时间长度 {@value} */
	public static final long TIME_TWO_MINUTE = 2 * 60 * 1000;

	/** 时间长度 {@value} */
	public static final long TIME_FIVE_MINUTE = 5 * 60 * 1000;

	/** 一小时的毫秒长度 {@value}*/
	public static final long TIME_ONE_HOUR = 60 * 60 * 1000;

	/** 一天的毫秒长度 {@value}*/
	public static final long TIME_ONE_DAY = 24 * 60 * 60 * 1000;

	/** 非法值 {@value} */
	public static final int INVALID_VALUE = -1;

	/**十六进制 {@value}，字符串转换进制用*/
	public static final int RADIX_HEX = 16;

	/** 数组下标永远大于等于0，小于0时是非法index {@value}*/
	public static final int INVALID_INDEX = -1;

	/** 长整形非法型数值 {@value}*/
	public static final long INVALID_LONG_VALUE = -1L;

	/** 数字一 {@value}*/
	public static final int NUM_ONE = 1;

	/** 数字五 {@value}*/
	public static final int NUM_FIVE = 5;

	/** 数字十 {@value}*/
	public static final int NUM_TEN = 10;

	/** 最大重试次数 {@value}*/
	public static final int MAX_RETRY_ATTEMPTS = 3;

	/**{@value} 字符串分隔符 */
	public static final String STRING_SEPARATOR = "--------------------------------";

	/**{@value} 长度128 */
	public static final int BUFFER_LENGTH_128 = 128;

	/**{@value} 长度64 */
	public static final int BUFFER_LENGTH_64 = 64;

	/**{@value} 长度256 */
	public static final int BUFFER_LENGTH_256 = 256;

	/**{@value} 长度512 */
	public static final int BUFFER_LENGTH_512 = 512;

	/**{@value} 长度1024，1K */
	public static final int BUFFER_LENGTH_1K = 1024;

	/**{@value} 长度2048， 2K*/
	public static final int BUFFER_LENGTH_2K = 2048;

	/**{@value} 长度4096，4k */
	public static final int BUFFER_LENGTH_4K = 4096;

	/**{@value} 长度8192，8K */
	public static final int BUFFER_LENGTH_8K = 8192;

	/**{@value} 最大长度5M */
	public static final int BUFFER_LENGTH_MAX_LENGTH = 5 * 1024 * 1024;

	/** 字节掩码： {@value} */
	public static final int MASK_BYTE = 0xFF;

	/** 百分比常量 100 {@value} */
	public static final int PERCENTAGE_CONSTANT = 100;

	/**
	 * Protected rather than private, so subclasses can extend this class and use the constants
	 * unqualified. It has no instance members.
	 */
	protected CommonConstant() {
	}

}
