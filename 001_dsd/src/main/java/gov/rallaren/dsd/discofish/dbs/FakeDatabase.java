/*
 * Answers queries with made-up file items instead of looking anything up. executeQuery draws a
 * random count and builds at most one item per expression within that count, and the helpers fill
 * in a name, a description, a service description and random attributes. Adding, removing and
 * persisting items all throw UnsupportedOperationException.
 */
package gov.rallaren.dsd.discofish.dbs;

import gov.rallaren.dsd.rdmf.Database;
import gov.rallaren.dsd.rdmf.DatabaseException;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.ExpressionType;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ItemType;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

/**
 * A fake Database implementation.
 */
public class FakeDatabase implements Database {

    /**
     * Exclusive bound for the random count, so a query yields 0, 1 or 2 items.
     */
    private static final int MAX_RESPONSE = 3;

    private Random rand;

    public FakeDatabase() {
        rand = new Random();
    }

    public  Item[] executeQuery(Query query) throws DatabaseException {
        // For example, a numResponse of 2 runs the loop with i = 1 and then 0: the first
        // expression gets num 1 and a .html name, the second gets num 0 and a .txt name. Each step
        // consumes one expression, and a non-SIMPLE expression adds nothing. Steps after the
        // expressions run out also add nothing.
        int numResponse = rand.nextInt(MAX_RESPONSE);
        Set s = new HashSet();
        Iterator expressions = query.expressions();
        for (int i = numResponse-1; i >= 0; i--) {
            Expression exp;
            if (expressions.hasNext() &&
                (exp = (Expression)expressions.next()).getType().equals(
                    ExpressionType.SIMPLE))
                s.add(createFakeItem(createFakeDescription(exp, i)));
        }
        // Returns an empty array, not null, when nothing was added.
        return (Item[])s.toArray(new Item[0]);
    }

    private Item createFakeItem(ItemDescription itemDesc) {
        Item item = new Item();
        item.setItemDescription(itemDesc);
        item.setResourceName(itemDesc.getName());
        return item;
    }

    /**
     * num picks the file extension and the description wording; any value outside 0 to 2 falls to
     * the .ps case.
     */
    private ItemDescription createFakeDescription(Expression exp, int num) {
        ItemDescription id = new ItemDescription();
        id.setType(ItemType.FILE);
        switch (num) {
        case 0:
            id.setName(exp.getContent()+".txt");
            id.setDescription("Text file about "+exp.getContent());
            break;
        case 1:
            id.setName(exp.getContent()+".html");
            id.setDescription("HTML file about "+exp.getContent());
            break;
        case 2:
            id.setName(exp.getContent()+".pdf");
            id.setDescription("PDF file about "+exp.getContent());
            break;
        default:
            id.setName(exp.getContent()+".ps");
            id.setDescription("Postscript file about "+exp.getContent());
            break;
        }
        // Only protocol and address are set here, with no port or resource.
        ServiceDescription sd = new ServiceDescription();
        sd.setProtocol("http");
        sd.setAddress("me");
        id.addServiceDescription(sd);
        id.addAttribute("lastmodified", new Date());
        // The length is any long value, so it can be negative.
        id.addAttribute("length", rand.nextLong());
        return id;
    }

    /**
     * The fake db does not support adding of items.
     */
    public boolean addItem(Item item) {
        throw new UnsupportedOperationException(
            "Unsupported method for this instance");
    }

    /**
     * The fake db does not support removing of items.
     */
    public boolean removeItem(Item item) {
        throw new UnsupportedOperationException(
            "Unsupported method for this instance");
    }

    public void saveState(String stableStorageRoot) {
        throw new UnsupportedOperationException(
            "Unsupported method for this instance");
    }

    /**
     * The fake db does not support persistence.
     */
    public void loadState(String stableStorageRoot) {
        throw new UnsupportedOperationException(
            "Unsupported method for this instance");
    }
}
