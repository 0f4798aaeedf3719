/*
 * Groups per-account limits as boxed fields with plain accessors; because every field is a wrapper
 * type, an absent value stays null rather than defaulting to zero, and callers must check for null
 * before unboxing.
 */
package cz.obranix.embedded.core.net.dto.user;

public class AccountLimit {

    private Integer color;
    private Integer denyAccess;
    private Integer mono;
    /**
     * Unlike the other limits, a Double rather than an Integer, so fractional values are kept.
     */
    private Double price;
    private Integer scan;
    private Integer total;

    public Integer getColor() {
        return color;
    }

    public Integer getDenyAccess() {
        return denyAccess;
    }

    public Integer getMono() {
        return mono;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getScan() {
        return scan;
    }

    public Integer getTotal() {
        return total;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setDenyAccess(Integer denyAccess) {
        this.denyAccess = denyAccess;
    }

    public void setMono(Integer mono) {
        this.mono = mono;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setScan(Integer scan) {
        this.scan = scan;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
