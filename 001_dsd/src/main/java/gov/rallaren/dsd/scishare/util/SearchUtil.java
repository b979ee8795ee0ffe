/*
 * Builds search requests from search criteria: createSimpleSciExpression or createAdvSciExpression
 * fills a ScishareExpression, createQuery wraps that expression's string form in a SIMPLE, English
 * Expression inside a Query tagged with the given id, and createUserQueryMsg adds that one query
 * to a message obtained from MsgFactory. No state is kept between calls.
 */
package gov.rallaren.dsd.scishare.util;

import gov.rallaren.dsd.rdmf.MsgFactory;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.ExpressionNaturalLanguage;
import gov.rallaren.dsd.rdmf.elements.ExpressionType;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * <p> 
 * Utility for search.
 * </p>
 * 
 * @see gov.rallaren.dsd.rdmf.elements.UserQueryMsg
 */
public class SearchUtil 
{
  /**
   * <p>
   * Create UserQueryMessage based on SciShareExpression.
   * </p>
   */
  public static UserQueryMsg createUserQueryMsg(ScishareExpression expr, int id) 
  {  
    UserQueryMsg uqm = MsgFactory.createUserQueryMsg();
    Query query = createQuery(expr, id); 
    uqm.addQuery(query);
    return uqm;
  }

  /**
   * Create simple science expression based on name only.
   */
  public static ScishareExpression createSimpleSciExpression(String name, 
      boolean exact) 
  {
    ScishareExpression expr = new ScishareExpression();  
    expr.setName(name, exact);
    return expr;
  }
  
  /**
   * Create advanced science expression based on hashtable of values.
   */
  public static ScishareExpression createAdvSciExpression(Hashtable ht, 
      boolean exact) 
  {
    ScishareExpression expr = new ScishareExpression();  
    // Reads the keys "name", "desc", "minSize", "maxSize", "before" and "after". A missing key
    // leaves that criterion unset, and a value of the wrong type throws ClassCastException at the
    // cast.
    String name = (String)ht.get("name");
    if (name != null) 
    {
      expr.setName(name, exact);
    }
    String desc = (String)ht.get("desc");
    if (desc != null) 
    {
      expr.setDescription(desc);
    }
    Integer minSize = (Integer)ht.get("minSize");
    if (minSize != null) 
    {
      // Sizes are scaled by 1000 before use, so a minSize of 5 becomes a length bound of 5000; the
      // product is int arithmetic, so inputs above 2147483 wrap around.
      expr.setLengthGreaterThan(minSize.intValue()*1000);
    }
    Integer maxSize = (Integer)ht.get("maxSize");
    if (maxSize != null) 
    {
      expr.setLengthLessThan(maxSize.intValue()*1000);
    }
    Calendar before = (Calendar)ht.get("before");
    if (before != null) 
    {
      expr.setModifiedBefore(before);
    }
    
    Calendar after = (Calendar)ht.get("after");
    if (after != null) 
    {
      expr.setModifiedAfter(after);
    }
    return expr;
  }
  
  public static Query createQuery(ScishareExpression expr, int id) 
  {
    Query query = new Query();
    // The id becomes its decimal string, so 42 is stored as "42".
    query.setID(Integer.toString(id));
    query.addExpression(createExpression(expr));
    return query;
  }
  
  private static Expression createExpression(ScishareExpression sciExpr) 
  {
    Expression expr = new Expression();
    expr.setType(ExpressionType.SIMPLE);
    expr.setNaturalLanguage(ExpressionNaturalLanguage.ENGLISH); 
    // The content is whatever ScishareExpression.toString produces for the criteria set on it.
    expr.setContent(sciExpr.toString());
    return expr;
  }
}
