/*
 * Plain bean for one result record: a goal count, a code, a text value, a numeric result type and
 * a participant key. The wrapper types let each field stay null when unset.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

public class Result extends AEntity<Long> {

	Integer amountGoals;
	String result_code;
	/**
	 * Held as free text, separate from amountGoals; nothing here keeps the two in step.
	 */
	String value;
	Integer resultType;
	Integer epId;

	public Integer getAmountGoals() {
		return amountGoals;
	}

	public void setAmountGoals(Integer amountGoals) {
		this.amountGoals = amountGoals;
	}

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getResultType() {
		return resultType;
	}

	public void setResultType(Integer resultType) {
		this.resultType = resultType;
	}

	public Integer getEpId() {
		return epId;
	}

	public void setEpId(Integer epId) {
		this.epId = epId;
	}
}
