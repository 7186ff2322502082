// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search.filter;

import java.util.List;

/**
 * A combination of sub-expressions, e.g. "(&(cn=a)(sn=b))". Its children are its operands.
 */
public interface ILogicalExpression extends ISearchFilterExpression {

	/** How the operands combine. */
	enum LogicalOperator {
		AND,
		OR,
		/** Negates its single operand. */
		NOT
	}

	/** The operator. */
	LogicalOperator getOperator();

	/** The operands, in order (the same list as getChildren()). */
	List<ISearchFilterExpression> getOperands();

	/** Appends an operand. */
	void addOperand(ISearchFilterExpression operand);
}
