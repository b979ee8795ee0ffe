package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.ExpressionNaturalLanguage;
import gov.rallaren.dsd.rdmf.elements.ExpressionType;

/**
 * A local expression, either naming a resource or selecting all or
 * only subscribed items.
 */
public class LocalExpression extends Expression {

	private String resourceName;
	
	/**
	 * Stays null for expressions built from a resource name; only the two shared constants set it.
	 */
	private Boolean getAll;
	
	/**
	 * Shared instances; they have no resource name, so getResourceName returns null for them.
	 */
	public static final LocalExpression GET_ALL_ITEMS = new LocalExpression(true);
	public static final LocalExpression GET_SUBSCRIBED_ITEMS = new LocalExpression(false);
	
	/**
	 * @param resourceName the name of the resource
	 */
	public LocalExpression(String resourceName) {
		this();
		this.resourceName = resourceName;
	}

	private LocalExpression(boolean getAll) {
		this();
		this.getAll = new Boolean(getAll);
	}

	/**
	 * Every instance is a LOCAL, English-language expression whatever constructor built it.
	 */
	private LocalExpression() {
		setType(ExpressionType.LOCAL);
		setNaturalLanguage(ExpressionNaturalLanguage.ENGLISH);
	}

	/**
	 * @return the name of the resource
	 */
	public String getResourceName() {
		return resourceName;
	}
}
