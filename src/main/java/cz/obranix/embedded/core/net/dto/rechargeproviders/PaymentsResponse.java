/*
 * A count and an array of payments. The count field is public as well as having accessors, so it
 * can be written directly.
 */
package cz.obranix.embedded.core.net.dto.rechargeproviders;

public class PaymentsResponse
{
  public int count;
  private PaymentDTO[] payments;

  public int getCount()
  {
    return count;
  }

  public PaymentDTO[] getPayments()
  {
    return payments;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public void setPayments(PaymentDTO[] payments)
  {
    this.payments = payments;
  }

}
