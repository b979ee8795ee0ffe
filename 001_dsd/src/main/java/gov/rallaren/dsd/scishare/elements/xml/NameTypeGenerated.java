package gov.rallaren.dsd.scishare.elements.xml;

/**
 *
 *         A name value together with a constraint on how it is matched.
 *       
 */
public interface NameTypeGenerated
{

    /**
     *
     *       Get the value of the value property.
     *       
     */
    String getValue();

    /**
     *
     *       Set the value of the value property.
     *       
     */
    void setValue(String value);

    /**
     *
     *       Get the value of the constraint property.
     *       
     */
    NameConstraintType getConstraint();

    /**
     *
     *       Set the value of the constraint property.
     *       
     */
    void setConstraint(NameConstraintType value);

}
