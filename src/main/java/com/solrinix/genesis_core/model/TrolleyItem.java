/*
 * Holds one trolley line as a plain mutable record: a public LINENO plus many private String,
 * float and int fields, each read and written unchanged through getter and setter pairs. Strings
 * start as "" and numbers at 0, so a new item reads as empty until something sets it.
 * Utils.GetTrolleyItem builds items from ERP lines by setting LINENO, StockCode, LinkCode,
 * Barcode, Description1, Quantity and SerialTrack; every other field keeps its default until
 * another caller sets it. No method checks a value or derives one field from another.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

/** One trolley line (SQLite table of db.java); property names follow SQLliteDB's getters and setters. */
public class TrolleyItem implements Serializable {
    /**
     * LINENO is the only public field and has no accessor pair, so code that reads items through
     * getters never sees it. Utils.GetTrolleyItem writes it straight from the ERP line's LINENO.
     */
    public int LINENO;
    /**
     * Every String field starts as "", so a getter returns null only after its setter has been
     * given null.
     */
    private String AuthoriseCode = "", Barcode = "", BasePriceCode = "", BaseRef = "", BaseType = "",
            BinLocation = "", Branch = "", ChangeSelling = "", CO = "", DEBDeal = "", Dept = "", Description1 = "",
            Description2 = "", DiscountType = "", DispatchBranch = "", DRCR = "", Editable = "",
            FreeDescription01 = "", FreeLinkCode = "", FreeStockCode = "", KitFunction = "", LinkCode = "",
            NegativeQty = "", PackSize = "", Pin = "", PinBody = "", PinFooter = "", PinHeader = "", PinHelp = "",
            PinType = "", PriceChange = "", PriceCode = "", Promotion = "", PromotionCode = "", PromotionNo = "",
            PromotionType = "", Reference = "", Rounding = "", SaleGroup = "", SalesRep = "", ScaleItem = "",
            ScaleLine = "", ScaleType = "", SellBelow = "", Serial = "", SerialTrack = "", Status = "",
            StockCode = "", StockType = "", SubDept = "", SUPERVISOR = "", Supervisor2 = "", TILEGRADE = "",
            TileItem = "", TILESIZE = "", TrueMiscItem = "", Variant = "", VATCode = "", WH = "";
    /**
     * Float fields start at 0.0f. A float holds about seven significant digits, so money values
     * are stored as the nearest float and not exactly.
     */
    private float AvgCostExcl, AvgCostIncl, BasePrice, CASES, CostExcl, CostIncl, CustomVATRate, DebDealExcl,
            DebDealIncl, DIMENSIONS, DiscountValue, DiscP, DiscV, Excl, Excl01, FreePerQty, FreeQuantity,
            FreeStockQty, GP, Incl, Incl01, LineTotal, LineTotalCostExcl, LineTotalCostIncl, LineTotalExcl,
            LineTotalIncl, LineVAT, LineWEIGHT, MaxDiscP, MaxDiscV, MaxQuantity, MinGP, MiscGP, MUP, OldExcl, OldIncl,
            OldPrice, OnAvailable, OnDispatch, OnHand, OnLaybye, PALETTES, PickQty, Price, Price01, Profit, PromoExcl,
            PromoFromQty, PromoIncl, PromoToQty, QTYBalance, QTYInvoice, QTYRETURNED, Quantity, RebAmnt, RebAvgAmnt,
            ScaleValue, SplitPriceExcl, SplitPriceIncl, SplitRemQty, SQMBOX, VarPromCount, VarPromMulti, VATRate,
            WEIGHT;
    /**
     * Int fields start at 0, and int arithmetic on them drops fractions, so 7 / 2 gives 3.
     */
    private int CostDecimal, DispatchBox, LoyaltyPnts, NOOFBOX, OrdItemUnits, PickBox, QtyDecimal, RecID, SellDecimal,
            SerialCount, Singles, SplitCode, SplitQty, SplitUnits, Units;

    /**
     * Each setter stores its argument without checking it, so a negative amount, a zero or a null
     * string is kept just as given, and no setter changes any field but its own.
     */
    public String getAuthoriseCode() { return AuthoriseCode; } public void setAuthoriseCode(String v) { AuthoriseCode = v; }
    public float getAvgCostExcl() { return AvgCostExcl; } public void setAvgCostExcl(float v) { AvgCostExcl = v; }
    public float getAvgCostIncl() { return AvgCostIncl; } public void setAvgCostIncl(float v) { AvgCostIncl = v; }
    /**
     * Barcode is filled by Utils.GetTrolleyItem from the BARCODE of a STKGrvDetl or DOCDetails
     * line.
     */
    public String getBarcode() { return Barcode; } public void setBarcode(String v) { Barcode = v; }
    public float getBasePrice() { return BasePrice; } public void setBasePrice(float v) { BasePrice = v; }
    public String getBasePriceCode() { return BasePriceCode; } public void setBasePriceCode(String v) { BasePriceCode = v; }
    public String getBaseRef() { return BaseRef; } public void setBaseRef(String v) { BaseRef = v; }
    public String getBaseType() { return BaseType; } public void setBaseType(String v) { BaseType = v; }
    public String getBinLocation() { return BinLocation; } public void setBinLocation(String v) { BinLocation = v; }
    public String getBranch() { return Branch; } public void setBranch(String v) { Branch = v; }
    /**
     * Getter names keep the field's casing, so JavaBeans introspection names the properties by its
     * decapitalising rule: getCASES gives "CASES" because its first two letters are capitals,
     * while getBarcode gives "barcode". Renaming a getter changes the name that anything mapping
     * by property sees.
     */
    public float getCASES() { return CASES; } public void setCASES(float v) { CASES = v; }
    public String getChangeSelling() { return ChangeSelling; } public void setChangeSelling(String v) { ChangeSelling = v; }
    public String getCO() { return CO; } public void setCO(String v) { CO = v; }
    /**
     * If this count is passed as decimals to Utils.formatDecimal, it builds the pattern "%,.Nf",
     * so 3 renders 1234.5 as "1,234.500". A negative count makes the pattern invalid, and
     * String.format throws.
     */
    public int getCostDecimal() { return CostDecimal; } public void setCostDecimal(int v) { CostDecimal = v; }
    public float getCostExcl() { return CostExcl; } public void setCostExcl(float v) { CostExcl = v; }
    public float getCostIncl() { return CostIncl; } public void setCostIncl(float v) { CostIncl = v; }
    public float getCustomVATRate() { return CustomVATRate; } public void setCustomVATRate(float v) { CustomVATRate = v; }
    public String getDEBDeal() { return DEBDeal; } public void setDEBDeal(String v) { DEBDeal = v; }
    public float getDebDealExcl() { return DebDealExcl; } public void setDebDealExcl(float v) { DebDealExcl = v; }
    public float getDebDealIncl() { return DebDealIncl; } public void setDebDealIncl(float v) { DebDealIncl = v; }
    public String getDept() { return Dept; } public void setDept(String v) { Dept = v; }
    /**
     * Description1 receives DESCRIPTION from the ERP line in Utils.GetTrolleyItem; Description2 is
     * not set there and stays "".
     */
    public String getDescription1() { return Description1; } public void setDescription1(String v) { Description1 = v; }
    public String getDescription2() { return Description2; } public void setDescription2(String v) { Description2 = v; }
    public float getDIMENSIONS() { return DIMENSIONS; } public void setDIMENSIONS(float v) { DIMENSIONS = v; }
    public String getDiscountType() { return DiscountType; } public void setDiscountType(String v) { DiscountType = v; }
    public float getDiscountValue() { return DiscountValue; } public void setDiscountValue(float v) { DiscountValue = v; }
    /**
     * DiscP and DiscV are stored apart, and setting one leaves the other as it was.
     */
    public float getDiscP() { return DiscP; } public void setDiscP(float v) { DiscP = v; }
    public float getDiscV() { return DiscV; } public void setDiscV(float v) { DiscV = v; }
    public int getDispatchBox() { return DispatchBox; } public void setDispatchBox(int v) { DispatchBox = v; }
    public String getDispatchBranch() { return DispatchBranch; } public void setDispatchBranch(String v) { DispatchBranch = v; }
    public String getDRCR() { return DRCR; } public void setDRCR(String v) { DRCR = v; }
    public String getEditable() { return Editable; } public void setEditable(String v) { Editable = v; }
    /**
     * A value such as 19.99 is stored as the nearest float, about 19.9899998, so tests for
     * equality need a tolerance. Utils.formatDecimal rounds it back to "19.99" at two places.
     */
    public float getExcl() { return Excl; } public void setExcl(float v) { Excl = v; }
    public float getExcl01() { return Excl01; } public void setExcl01(float v) { Excl01 = v; }
    public String getFreeDescription01() { return FreeDescription01; } public void setFreeDescription01(String v) { FreeDescription01 = v; }
    public String getFreeLinkCode() { return FreeLinkCode; } public void setFreeLinkCode(String v) { FreeLinkCode = v; }
    public float getFreePerQty() { return FreePerQty; } public void setFreePerQty(float v) { FreePerQty = v; }
    public float getFreeQuantity() { return FreeQuantity; } public void setFreeQuantity(float v) { FreeQuantity = v; }
    public String getFreeStockCode() { return FreeStockCode; } public void setFreeStockCode(String v) { FreeStockCode = v; }
    public float getFreeStockQty() { return FreeStockQty; } public void setFreeStockQty(float v) { FreeStockQty = v; }
    public float getGP() { return GP; } public void setGP(float v) { GP = v; }
    /**
     * Excl and Incl, like the other paired amounts here, are separate fields; nothing in this
     * class works one out from the other or from VATRate.
     */
    public float getIncl() { return Incl; } public void setIncl(float v) { Incl = v; }
    public float getIncl01() { return Incl01; } public void setIncl01(float v) { Incl01 = v; }
    public String getKitFunction() { return KitFunction; } public void setKitFunction(String v) { KitFunction = v; }
    /**
     * LineTotal and the LineTotal* fields are not computed from Quantity or Price, so a caller
     * that changes either must update the totals itself.
     */
    public float getLineTotal() { return LineTotal; } public void setLineTotal(float v) { LineTotal = v; }
    public float getLineTotalCostExcl() { return LineTotalCostExcl; } public void setLineTotalCostExcl(float v) { LineTotalCostExcl = v; }
    public float getLineTotalCostIncl() { return LineTotalCostIncl; } public void setLineTotalCostIncl(float v) { LineTotalCostIncl = v; }
    public float getLineTotalExcl() { return LineTotalExcl; } public void setLineTotalExcl(float v) { LineTotalExcl = v; }
    public float getLineTotalIncl() { return LineTotalIncl; } public void setLineTotalIncl(float v) { LineTotalIncl = v; }
    public float getLineVAT() { return LineVAT; } public void setLineVAT(float v) { LineVAT = v; }
    public float getLineWEIGHT() { return LineWEIGHT; } public void setLineWEIGHT(float v) { LineWEIGHT = v; }
    /**
     * LinkCode, like StockCode, is copied from the ERP line's field of the same name by
     * Utils.GetTrolleyItem.
     */
    public String getLinkCode() { return LinkCode; } public void setLinkCode(String v) { LinkCode = v; }
    public int getLoyaltyPnts() { return LoyaltyPnts; } public void setLoyaltyPnts(int v) { LoyaltyPnts = v; }
    public float getMaxDiscP() { return MaxDiscP; } public void setMaxDiscP(float v) { MaxDiscP = v; }
    public float getMaxDiscV() { return MaxDiscV; } public void setMaxDiscV(float v) { MaxDiscV = v; }
    public float getMaxQuantity() { return MaxQuantity; } public void setMaxQuantity(float v) { MaxQuantity = v; }
    public float getMinGP() { return MinGP; } public void setMinGP(float v) { MinGP = v; }
    public float getMiscGP() { return MiscGP; } public void setMiscGP(float v) { MiscGP = v; }
    public float getMUP() { return MUP; } public void setMUP(float v) { MUP = v; }
    public String getNegativeQty() { return NegativeQty; } public void setNegativeQty(String v) { NegativeQty = v; }
    /**
     * NOOFBOX is an int while CASES and PALETTES are floats, so a fractional box count can't be
     * held here.
     */
    public int getNOOFBOX() { return NOOFBOX; } public void setNOOFBOX(int v) { NOOFBOX = v; }
    public float getOldExcl() { return OldExcl; } public void setOldExcl(float v) { OldExcl = v; }
    public float getOldIncl() { return OldIncl; } public void setOldIncl(float v) { OldIncl = v; }
    public float getOldPrice() { return OldPrice; } public void setOldPrice(float v) { OldPrice = v; }
    public float getOnAvailable() { return OnAvailable; } public void setOnAvailable(float v) { OnAvailable = v; }
    public float getOnDispatch() { return OnDispatch; } public void setOnDispatch(float v) { OnDispatch = v; }
    public float getOnHand() { return OnHand; } public void setOnHand(float v) { OnHand = v; }
    public float getOnLaybye() { return OnLaybye; } public void setOnLaybye(float v) { OnLaybye = v; }
    public int getOrdItemUnits() { return OrdItemUnits; } public void setOrdItemUnits(int v) { OrdItemUnits = v; }
    public String getPackSize() { return PackSize; } public void setPackSize(String v) { PackSize = v; }
    public float getPALETTES() { return PALETTES; } public void setPALETTES(float v) { PALETTES = v; }
    public int getPickBox() { return PickBox; } public void setPickBox(int v) { PickBox = v; }
    public float getPickQty() { return PickQty; } public void setPickQty(float v) { PickQty = v; }
    /**
     * The Pin strings start as "", like every other text field, and are stored as given.
     */
    public String getPin() { return Pin; } public void setPin(String v) { Pin = v; }
    public String getPinBody() { return PinBody; } public void setPinBody(String v) { PinBody = v; }
    public String getPinFooter() { return PinFooter; } public void setPinFooter(String v) { PinFooter = v; }
    public String getPinHeader() { return PinHeader; } public void setPinHeader(String v) { PinHeader = v; }
    public String getPinHelp() { return PinHelp; } public void setPinHelp(String v) { PinHelp = v; }
    public String getPinType() { return PinType; } public void setPinType(String v) { PinType = v; }
    /**
     * With about seven significant digits, 123456.78 is kept as 123456.78125. Above 16,777,216,
     * not every whole number can be held, so 16,777,217 reads back as 16,777,216.
     */
    public float getPrice() { return Price; } public void setPrice(float v) { Price = v; }
    public float getPrice01() { return Price01; } public void setPrice01(float v) { Price01 = v; }
    public String getPriceChange() { return PriceChange; } public void setPriceChange(String v) { PriceChange = v; }
    public String getPriceCode() { return PriceCode; } public void setPriceCode(String v) { PriceCode = v; }
    public float getProfit() { return Profit; } public void setProfit(float v) { Profit = v; }
    public float getPromoExcl() { return PromoExcl; } public void setPromoExcl(float v) { PromoExcl = v; }
    /**
     * PromoFromQty and PromoToQty are stored as given; nothing here makes sure the from value
     * stays at or below the to value.
     */
    public float getPromoFromQty() { return PromoFromQty; } public void setPromoFromQty(float v) { PromoFromQty = v; }
    public float getPromoIncl() { return PromoIncl; } public void setPromoIncl(float v) { PromoIncl = v; }
    public String getPromotion() { return Promotion; } public void setPromotion(String v) { Promotion = v; }
    public String getPromotionCode() { return PromotionCode; } public void setPromotionCode(String v) { PromotionCode = v; }
    public String getPromotionNo() { return PromotionNo; } public void setPromotionNo(String v) { PromotionNo = v; }
    public String getPromotionType() { return PromotionType; } public void setPromotionType(String v) { PromotionType = v; }
    public float getPromoToQty() { return PromoToQty; } public void setPromoToQty(float v) { PromoToQty = v; }
    public float getQTYBalance() { return QTYBalance; } public void setQTYBalance(float v) { QTYBalance = v; }
    /**
     * QtyDecimal is an int count like CostDecimal and SellDecimal; it does not change how Quantity
     * itself is stored.
     */
    public int getQtyDecimal() { return QtyDecimal; } public void setQtyDecimal(int v) { QtyDecimal = v; }
    public float getQTYInvoice() { return QTYInvoice; } public void setQTYInvoice(float v) { QTYInvoice = v; }
    public float getQTYRETURNED() { return QTYRETURNED; } public void setQTYRETURNED(float v) { QTYRETURNED = v; }
    /**
     * Utils.GetTrolleyItem copies the ERP line's float QTY here unchanged. Quantity typed as text
     * and read through Utils.String2Float loses its commas first, so "1,250.5" becomes 1250.5, and
     * text that can't be parsed becomes 0.
     */
    public float getQuantity() { return Quantity; } public void setQuantity(float v) { Quantity = v; }
    public float getRebAmnt() { return RebAmnt; } public void setRebAmnt(float v) { RebAmnt = v; }
    public float getRebAvgAmnt() { return RebAvgAmnt; } public void setRebAvgAmnt(float v) { RebAvgAmnt = v; }
    /**
     * RecID is private and separate from the public LINENO. Utils.GetTrolleyItem sets only LINENO,
     * so RecID stays 0 on items it builds.
     */
    public int getRecID() { return RecID; } public void setRecID(int v) { RecID = v; }
    public String getReference() { return Reference; } public void setReference(String v) { Reference = v; }
    public String getRounding() { return Rounding; } public void setRounding(String v) { Rounding = v; }
    public String getSaleGroup() { return SaleGroup; } public void setSaleGroup(String v) { SaleGroup = v; }
    public String getSalesRep() { return SalesRep; } public void setSalesRep(String v) { SalesRep = v; }
    public String getScaleItem() { return ScaleItem; } public void setScaleItem(String v) { ScaleItem = v; }
    public String getScaleLine() { return ScaleLine; } public void setScaleLine(String v) { ScaleLine = v; }
    public String getScaleType() { return ScaleType; } public void setScaleType(String v) { ScaleType = v; }
    public float getScaleValue() { return ScaleValue; } public void setScaleValue(float v) { ScaleValue = v; }
    public String getSellBelow() { return SellBelow; } public void setSellBelow(String v) { SellBelow = v; }
    /**
     * SellDecimal is a plain int; setting it does not round Price or any other stored amount.
     */
    public int getSellDecimal() { return SellDecimal; } public void setSellDecimal(int v) { SellDecimal = v; }
    public String getSerial() { return Serial; } public void setSerial(String v) { Serial = v; }
    /**
     * SerialCount is not kept in step with Serial or SerialTrack; a caller that changes one must
     * update the others itself.
     */
    public int getSerialCount() { return SerialCount; } public void setSerialCount(int v) { SerialCount = v; }
    /**
     * Both public Utils.GetTrolleyItem overloads set this after the shared builder, from
     * STKGrvDetl.SerialTrack or DOCDetails.SERIALTRACK.
     */
    public String getSerialTrack() { return SerialTrack; } public void setSerialTrack(String v) { SerialTrack = v; }
    public int getSingles() { return Singles; } public void setSingles(int v) { Singles = v; }
    public int getSplitCode() { return SplitCode; } public void setSplitCode(int v) { SplitCode = v; }
    public float getSplitPriceExcl() { return SplitPriceExcl; } public void setSplitPriceExcl(float v) { SplitPriceExcl = v; }
    public float getSplitPriceIncl() { return SplitPriceIncl; } public void setSplitPriceIncl(float v) { SplitPriceIncl = v; }
    /**
     * SplitQty is an int while SplitRemQty is a float; in mixed arithmetic the int is promoted to
     * float, so 5 - 2.5f gives 2.5f.
     */
    public int getSplitQty() { return SplitQty; } public void setSplitQty(int v) { SplitQty = v; }
    public float getSplitRemQty() { return SplitRemQty; } public void setSplitRemQty(float v) { SplitRemQty = v; }
    public int getSplitUnits() { return SplitUnits; } public void setSplitUnits(int v) { SplitUnits = v; }
    public float getSQMBOX() { return SQMBOX; } public void setSQMBOX(float v) { SQMBOX = v; }
    public String getStatus() { return Status; } public void setStatus(String v) { Status = v; }
    /**
     * StockCode receives the ERP line's STOCKCODE in Utils.GetTrolleyItem, stored untrimmed as
     * given.
     */
    public String getStockCode() { return StockCode; } public void setStockCode(String v) { StockCode = v; }
    public String getStockType() { return StockType; } public void setStockType(String v) { StockType = v; }
    public String getSubDept() { return SubDept; } public void setSubDept(String v) { SubDept = v; }
    public String getSUPERVISOR() { return SUPERVISOR; } public void setSUPERVISOR(String v) { SUPERVISOR = v; }
    public String getSupervisor2() { return Supervisor2; } public void setSupervisor2(String v) { Supervisor2 = v; }
    public String getTILEGRADE() { return TILEGRADE; } public void setTILEGRADE(String v) { TILEGRADE = v; }
    public String getTileItem() { return TileItem; } public void setTileItem(String v) { TileItem = v; }
    public String getTILESIZE() { return TILESIZE; } public void setTILESIZE(String v) { TILESIZE = v; }
    public String getTrueMiscItem() { return TrueMiscItem; } public void setTrueMiscItem(String v) { TrueMiscItem = v; }
    /**
     * Units is an int. Text read through Utils.String2Int is trimmed and parsed, so "12 " gives 12
     * but "12.5" and "" give 0.
     */
    public int getUnits() { return Units; } public void setUnits(int v) { Units = v; }
    public String getVariant() { return Variant; } public void setVariant(String v) { Variant = v; }
    public float getVarPromCount() { return VarPromCount; } public void setVarPromCount(float v) { VarPromCount = v; }
    public float getVarPromMulti() { return VarPromMulti; } public void setVarPromMulti(float v) { VarPromMulti = v; }
    public String getVATCode() { return VATCode; } public void setVATCode(String v) { VATCode = v; }
    /**
     * VATRate and CustomVATRate are both stored; nothing in this class chooses between them or
     * applies either one to a price.
     */
    public float getVATRate() { return VATRate; } public void setVATRate(float v) { VATRate = v; }
    public float getWEIGHT() { return WEIGHT; } public void setWEIGHT(float v) { WEIGHT = v; }
    /**
     * All fields are Strings or primitives, so Java serialization writes them all. No
     * serialVersionUID is declared, so the JVM computes one from the class's shape: adding or
     * removing a field makes earlier serialized items fail to load with InvalidClassException.
     */
    public String getWH() { return WH; } public void setWH(String v) { WH = v; }
}
