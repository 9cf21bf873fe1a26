; Knowledge for UmkoTest
isa, canDo, Eat, Animal, Mammal, Dragon, Drogon, Human, Luka, Cat, Dog, Horse
A, B, C, D

(isa Dragon Animal), (isa Drogon Dragon)
(isa Mammal Animal), (isa Cat Mammal), (isa Dog Mammal), (isa Horse Mammal)
(isa Human Animal), (isa Luka Human)
(A B C)

((and (isa ?SUBCLASS ?CLASS) (isa ?CLASS ?SUPERCLASS)) <- (isa ?SUBCLASS ?SUPERCLASS))
((isa ?X Animal) -> (canDo ?X Eat))
((and (A A) (B B)) -> (C C))

; rows come out in dataset order, and backward rules give that order
((isa Dragon Animal) <- (A A A))
((isa Dragon Animal) <- (B B C))
((A B) <- (B C))
((A B) <- (A B))
((A B) <- (C D))
