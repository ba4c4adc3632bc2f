/*
 * Holds one user's restrictions for a SQL window: the schemas they may use, the operations they
 * may run, per-column masking rules with a seed, a cost ceiling, forbidden functions and views,
 * and a session window count. LimitSqlWin reads the operation list, mask map, seed and cost
 * ceiling while running statements. The collection getters return the live fields, so a caller
 * that adds to them changes this bean.
 */
package com.hh.frame.sqlwin;

import com.hh.frame.json.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Description:用户限制权限bean<br/>
 * </p>
 *
 */
public class LimitBean {

    //有权限的schema
    private LinkedHashSet<String> rigthsSchemas = new LinkedHashSet<>();

    /**
     * Blank or whitespace-only names are dropped; repeats collapse because the set keeps only the
     * first occurrence, in insertion order.
     */
    public LimitBean(String... rigthsSchemas) {
        for (String s : rigthsSchemas) {
            if (!StringUtils.isBlank(s)) {
                this.rigthsSchemas.add(s);
            }
        }
    }

    private String defaultSchema;

    /**
     * Starts at -1 until a caller sets another value.
     */
    private int sessionMaxWinCount = -1;

    /**
     * 有权限的操作
     */
    private JsonArray operLimitArr = new JsonArray();

    //schema -> table -> column -> 脱敏规则
    private Map<String, Map<String, Map<String, Object[]>>> schemaTableColMaskSet = new HashMap<>();

    /**
     * 脱敏随机种子
     */
    private int maskSeed = 100;

    //最大cost控制：-1表示不控制
    private long maxCost = -1;

    //禁用的函数
    private List<String> forbiddenFuns = new ArrayList<>();

    //禁用的视图
    private List<String> forbiddenViews = new ArrayList<>();

    public int getSessionMaxWinCount() {
        return sessionMaxWinCount;
    }

    public void setSessionMaxWinCount(int sessionMaxWinCount) {
        this.sessionMaxWinCount = sessionMaxWinCount;
    }

    public JsonArray getOperLimitArr() {
        return operLimitArr;
    }

    public void setOperLimitArr(JsonArray operLimitArr) {
        this.operLimitArr = operLimitArr;
    }


    public Map<String, Map<String, Map<String, Object[]>>> getSchemaTableColMaskSet() {
        return schemaTableColMaskSet;
    }

    public void setSchemaTableColMaskSet(Map<String, Map<String, Map<String, Object[]>>> schemaTableColMaskSet) {
        this.schemaTableColMaskSet = schemaTableColMaskSet;
    }

    public int getMaskSeed() {
        return maskSeed;
    }

    public void setMaskSeed(int maskSeed) {
        this.maskSeed = maskSeed;
    }

    public List<String> getForbiddenFuns() {
        return forbiddenFuns;
    }

    public void setForbiddenFuns(List<String> forbiddenFuns) {
        this.forbiddenFuns = forbiddenFuns;
    }

    public void addForbiddenFun(String forbiddenFun) {
        forbiddenFuns.add(forbiddenFun);
    }

    public boolean isAllowExport() {
        // An absent or empty operation list means no operation restriction, so export is allowed.
        if (operLimitArr == null || operLimitArr.size() == 0) {
            return true;
        }
        // Matches on the serialized array text, so an entry of "-1" anywhere in the list grants
        // export, the same wildcard that isAllowOper honours.
        if (operLimitArr.toString().contains("-1")) {
            return true;
        }
        // Substring match on the array text, e.g. ["SELECT","EXPORT"] passes, while ["SELECT"]
        // returns false.
        if (operLimitArr.toString().contains(LimitOperEnum.EXPORT.name())) {
            return true;
        } else {
            return false;
        }
    }

    public List<String> getForbiddenViews() {
        return forbiddenViews;
    }

    public void setForbiddenViews(List<String> forbiddenViews) {
        this.forbiddenViews = forbiddenViews;
    }

    public void addForbiddenView(String forbiddenView) {
        forbiddenViews.add(forbiddenView);
    }

    public long getMaxCost() {
        return maxCost;
    }

    public void setMaxCost(int maxCost) {
        this.maxCost = maxCost;
    }

    public LinkedHashSet<String> getRigthsSchemas() {
        return rigthsSchemas;
    }

    public void addRightSchema(String schema) {
        // Recreates the set if it has been left null, so adding never fails on a null field.
        if (rigthsSchemas == null) {
            rigthsSchemas = new LinkedHashSet<>();
        }
        rigthsSchemas.add(schema);
    }

    public String getDefaultSchema() {
        return defaultSchema;
    }

    public void setDefaultSchema(String defaultSchema) {
        this.defaultSchema = defaultSchema;
        // Makes sure the default schema is always among the permitted schemas, adding it at the
        // end of the insertion order if it is new.
        if (!rigthsSchemas.contains(defaultSchema)) {
            rigthsSchemas.add(defaultSchema);
        }
    }
}
