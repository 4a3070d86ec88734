/*
 * Lua games test the Google billing plugin, printing each transaction as sorted key=value pairs.
 * The token is printed as whether it is non-empty and the date as its Lua type, so the lines stay
 * the same between runs. The first test uses a store with nothing added. The second adds a product
 * and an owned purchase through BillingProcessor before the game starts.
 */
package plugin.tpngoogleiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.love.LoveHost;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class GoogleIAPTest
{
  // Prints each transaction; the store works its calls in order, so the last loadProducts ends the game
  private static final String GAME = """
      local iap = require "plugin.tpngoogleiap"
      local function dump(t)
        local keys, out = {}, {}
        for k in pairs(t) do keys[#keys + 1] = k end
        table.sort(keys)
        for _, k in ipairs(keys) do out[#out + 1] = k .. "=" .. tostring(t[k]) end
        return table.concat(out, " ")
      end
      iap.init(function(event)
        local t = event.transaction
        if t.token then t.token, t.date = #t.token > 0, type(t.date) end
        print(event.name, dump(t))
      end, "public-key")
      """;

  @Test
  public void theUnpaidStoreListsNothingAndFailsPurchases()
  {
    LoveHost host = LoveHost.start( GAME + """
        iap.loadProducts({"coins100", "vip"}, function(result) print("products", #result.products) end)
        iap.purchase("coins100")
        iap.purchaseSubscription("vip")
        iap.consumePurchase("coins100")
        iap.restore()
        iap.finishTransaction({state = "failed"})
        print(pcall(iap.loadProducts, {"coins100"}))
        iap.loadProducts({}, function() print("done") love.event.quit() end)
        """ );

    assertTrue( host.run() );
    String failed = "storeTransaction\terrorString=An error has occurred during your purchase. Code: 3 errorType=3 state=failed";
    List<String> printed = host.printed;
    // The pcall error prints first because it is raised during the call, while each store result
    // arrives later in call order.
    assertTrue( printed.get( 0 ), printed.get( 0 ).matches( "false\t.*function expected, got no value.*" ) );
    // Only the two loadProducts calls and the two purchases print; consumePurchase, restore and
    // the failed finishTransaction print nothing.
    assertEquals( List.of( "products\t0", failed, failed, "done" ), printed.subList( 1, printed.size() ) );
  }

  @Test
  public void aProductAndAPurchaseThatTheTestAddsAreListedRestoredAndConsumed()
  {
    // Adds gems at 0.99 USD and an owned purchase of it with order id GPA.1, both before the game
    // starts.
    BillingProcessor.addProduct( "gems", "Gems", "A bag of gems", 0.99, "USD" );
    BillingProcessor.addOwnedPurchase( "gems", "GPA.1" );
    LoveHost host = LoveHost.start( GAME + """
        iap.loadProducts({"gems", "coins100"}, function(result)
          print("products", #result.products, dump(result.products[1]))
        end)
        iap.restore()
        iap.consumePurchase("gems")
        iap.consumePurchase("gems")
        iap.restore()
        iap.loadProducts({}, function() love.event.quit() end)
        """ );

    assertTrue( host.run() );
    List<String> printed = host.printed;
    // Only gems is listed because coins100 was never added. priceAmountMicros is 0.99 × 1,000,000
    // = 990000.
    assertEquals( "products\t1\tdescription=A bag of gems localizedPrice=USD 0.99 price=0.99 priceAmountMicros=990000 "
                  + "priceCurrencyCode=USD productIdentifier=gems title=Gems", printed.get( 0 ) );
    // The first restore reports the owned gems purchase as restored, with a non-empty token and
    // the order in originalJson.
    assertTrue( printed.get( 1 ), printed.get( 1 ).matches( "storeTransaction\tdate=number identifier=GPA.1 "
                + "originalJson=\\{\"orderId\":\"GPA.1\",\"packageName\":\"br.com.draderex.ufb2\",\"productId\":\"gems\".*\\} "
                + "packageName=br.com.draderex.ufb2 productIdentifier=gems receipt=.* state=restored token=true" ) );
    // The first consume reports consumed; the second consume and the second restore add no lines.
    assertEquals( List.of( "storeTransaction\tstate=consumed" ), printed.subList( 2, printed.size() ) );
  }
}
