/*
 * Hands out numbered values from named rows in the SMY.SEQUENCE_INFO table. getSequenceValue opens
 * its own non-autocommit session and reads the row through querySequence. When the row is absent
 * it creates one with fixed defaults through insertSequence and reads it again. It then advances
 * the row through updateSequence and commits. The value returned is the one read before the
 * advance, while the row keeps the next one, and the update only matches a row still holding the
 * value just read.
 */
package com.bratetra.framework.core.dao;

import com.bratetra.framework.core.support.SpringContextHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 分布式自增流水获取实现类<br>
 *
 */
@Service("sequenceDao")
public class SequenceDao {

    /** 日志 */
    private static Logger logger = LoggerFactory.getLogger(SequenceDao.class);

    /**
     * 
     * 功能描述: 更新缓存中待分配的序号<br>
     *
     * @param connection 连接
     * @param sequenceName 序列名
     * @param resultMap 查询到的流水号信息
     * @throws SQLException
     */
    private void updateSequence(final Connection connection, final String sequenceName,
        final Map<String, Long> resultMap) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = connection
                .prepareStatement("UPDATE SMY.SEQUENCE_INFO set SEQUENCE_VALUE=?,UPDATE_TIME=CURRENT_TIMESTAMP "
                    + "WHERE SEQUENCE_NAME=? AND SEQUENCE_VALUE=?");
            // The map must hold all five keys filled from a found row; the -1 map for a missing
            // row has only seqCurrValue, and unboxing an absent key here throws
            // NullPointerException.
            long seqCurrValue = resultMap.get("seqCurrValue");
            long maxValue = resultMap.get("maxValue");
            long seqLen = resultMap.get("seqLen");
            long increment = resultMap.get("increment");
            long startValue = resultMap.get("startValue");
            long seqNextValue = seqCurrValue + increment;
            // Wraps back to startValue when the next value reaches maxValue or needs more than
            // seqLen digits; e.g. seqLen 6 gives a limit of 999999, so current 999998 with
            // increment 1 yields 999999, which equals a maxValue of 999999 and resets to
            // startValue.
            if (seqNextValue >= maxValue || seqNextValue > (Math.pow(10, seqLen) - 1)) {
                seqNextValue = startValue;
            }
            ps.setLong(1, seqNextValue);
            ps.setString(2, sequenceName);
            // Matching on the value just read makes the update conditional: if another transaction
            // moved the row on, no row matches and the count is zero.
            ps.setLong(3, seqCurrValue);
            int cnt = ps.executeUpdate();
            logger.debug("更新流水号[{}]，参数{}", sequenceName, seqNextValue);
            // Any count other than exactly one row fails the whole fetch with an unchecked
            // exception, which getSequenceValue's SQLException handler does not catch.
            if (cnt != 1 || ps.getUpdateCount() != 1) {
                logger.error("更新流水号[{}]信息失败，返回更新记录数{}", sequenceName, cnt);
                throw new RuntimeException("update sequence error[" + sequenceName + "]");
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * 
     * 功能描述: 将需要用到的序列按默认配置入库<br>
     *
     * @param connection 连接
     * @param sequenceName 序列名
     * @throws SQLException
     */
    private void insertSequence(final Connection connection, final String sequenceName) throws SQLException {
        PreparedStatement ps = null;
        try {
            // Values are bound by position, so they land in the table's own column order followed
            // by the timestamp; every new row gets the fixed values 10, 999999, 6, 1 and 10
            // whatever the caller wants.
            ps = connection.prepareStatement("INSERT INTO SMY.SEQUENCE_INFO VALUES(?,?,?,?,?,?,CURRENT_TIMESTAMP)");
            ps.setString(1, sequenceName);
            ps.setLong(2, 10);
            ps.setLong(3, 999999);
            ps.setInt(4, 6);
            ps.setInt(5, 1);
            ps.setInt(6, 10);
            ps.execute();
            logger.debug("新增流水号[{}]，成功", sequenceName);
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * 
     * 功能描述: 查询请求的流水号信息<br>
     *
     * @param connection 连接
     * @param sequenceName 序列名
     * @return 流水号信息(seqCurrValue为-1则表示底层未存储流水号)
     * @throws SQLException
     */
    private Map<String, Long> querySequence(final Connection connection, final String sequenceName)
        throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String, Long> resultMap = new HashMap<>();
        try {
            logger.debug("开始从数据库取分段流水[" + sequenceName + "]");
            ps = connection
                .prepareStatement(
                    "SELECT SEQUENCE_VALUE, MAX_VALUE, SEQUENCE_LEN, INCREMENT, START_VALUE "
                        + " from SMY.SEQUENCE_INFO where SEQUENCE_NAME=? ");
            ps.setString(1, sequenceName);
            rs = ps.executeQuery();
            // Only the first matching row is read.
            if (rs.next()) {
                long seqCurrValue = rs.getLong(1);
                long maxValue = rs.getLong(2);
                long seqLen = rs.getLong(3);
                long increment = rs.getLong(4);
                long startValue = rs.getLong(5);
                resultMap.put("seqCurrValue", seqCurrValue);
                resultMap.put("maxValue", maxValue);
                resultMap.put("seqLen", seqLen);
                resultMap.put("startValue", startValue);
                resultMap.put("increment", increment);
                logger.debug("取分段流水[" + sequenceName + "]完成");
                return resultMap;
            } else {
                // -1 marks a missing row; this map carries no other keys.
                resultMap.put("seqCurrValue", -1L);
                return resultMap;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * 
     * 功能描述: 获取流水号<br>
     *
     * @param sequenceName 流水号名称
     * @return 当前流水号
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public long getSequenceValue(final String sequenceName) {

        // The factory is looked up from the Spring context on every call rather than injected.
        SqlSessionFactory sqlSessionFactory = (SqlSessionFactory) SpringContextHolder.getBean("sqlSessionFactory");

        // openSession 的入参必须是false，不能自动提交事务，自动提交事务他会设置autoCommit=true 导致问题
        SqlSession sqlSession = sqlSessionFactory.openSession(false);

        Connection conn = sqlSession.getConnection();

        try {

            // A failure here is only logged, and the fetch goes on with whatever commit mode the
            // connection already has.
            conn.setAutoCommit(false);

        } catch (SQLException e) {
            logger.error("关闭连接自动事务提交异常!");
        }

        try {

            // 1.根据流水号查询流水号信息
            Map<String, Long> resultMap = querySequence(conn, sequenceName);

            long seqCurrValue = resultMap.get("seqCurrValue");

            // 2.如果得出的SEQ_VALUE=-1 表明根据流水号名称查表未查到，需要新增
            if (seqCurrValue == -1) {

                // 3.1.新增 通过insert语句新增一条流水号记录
                insertSequence(conn, sequenceName);

                // 3.2.重新查询，获取流水SEQ_VALUE
                resultMap = querySequence(conn, sequenceName);

                // After an insert, the second query reads the freshly stored starting value, which
                // is what this call then returns.
                seqCurrValue = resultMap.get("seqCurrValue");
            }

            // 4.更新流水号信息为下一个值
            updateSequence(conn, sequenceName, resultMap);

            // 提交事务
            conn.commit();

            // 返回流水信息
            return seqCurrValue;
        } catch (SQLException sqlE) {
            // The SQLException is logged with its stack trace and replaced by a RuntimeException
            // carrying only the sequence name.
            logger.warn("取分段流水出现异常，流水名称：{}.", sequenceName, sqlE);
            throw new RuntimeException("obtain sequence error[" + sequenceName + "]");
        } finally {
            // Closing the session releases the connection on success and failure alike; no
            // explicit rollback is issued here.
            sqlSession.close();
        }
    }
}
